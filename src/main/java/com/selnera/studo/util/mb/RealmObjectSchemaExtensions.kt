package com.selnera.studo.util.mb

import io.realm.RealmFieldType
import io.realm.RealmObjectSchema

/**
 * Makes every field of the class that can hold null (all but links and lists) required, as the
 * model classes declare them non-null. Fields that are already required stay as they are.
 */
fun RealmObjectSchema.setAllFieldsRequired(): RealmObjectSchema {
    for (fieldName in fieldNames) {
        val type = getFieldType(fieldName)
        if (type != RealmFieldType.OBJECT && type != RealmFieldType.LIST && !isRequired(fieldName)) {
            setRequired(fieldName, true)
        }
    }
    return this
}

package com.selnera.studo.util.mb

import io.realm.RealmFieldType
import io.realm.RealmObjectSchema

/**
 * Makes every field of the class that can hold null required (non-null), as the models declare
 * them; stored nulls become the type's default. Links and lists stay as they are.
 */
fun RealmObjectSchema.setAllFieldsRequired(): RealmObjectSchema {
    fieldNames
        .filter { getFieldType(it) != RealmFieldType.OBJECT && getFieldType(it) != RealmFieldType.LIST && !isRequired(it) }
        .forEach { setRequired(it, true) }
    return this
}

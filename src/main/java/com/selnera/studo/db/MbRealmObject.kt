package com.selnera.studo.db

/**
 * A stored model with a key that is the same for every copy of one row.
 */
interface MbRealmObject {
    val primaryKey: Any
}

/*
 * Three kinds of student card. getEntries exposes them as a Kotlin EnumEntries list built once
 * from values(), in declaration order.
 */
package com.selnera.studo.db;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StudentCardType {
    STUDENT_CARD,
    TRANSPORT_CARD,
    EUROPEAN_STUDENT_CARD;

    private static final EnumEntries<StudentCardType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<StudentCardType> getEntries() {
        return entries;
    }
}

/*
 * Fixed set of four settings sections that FAQ elements refer to. getEntries returns them as a
 * list built once, in declaration order.
 */
package com.selnera.studo.db;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FaqElementSettingsSection {
    mail,
    calendar,
    notification,
    news;

    private static final EnumEntries<FaqElementSettingsSection> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FaqElementSettingsSection> getEntries() {
        return entries;
    }
}

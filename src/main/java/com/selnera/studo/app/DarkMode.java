/*
 * Lists three dark-mode choices, each with a fixed int returned by getStringRes. The static block
 * builds one EnumEntries list of all constants, in declaration order, when the class loads.
 */
package com.selnera.studo.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DarkMode {
    SystemDefault(2131953164),
    Off(2131953162),
    On(2131953163);
    private final int stringRes;
    private static final EnumEntries _Entries;

    private DarkMode(final int stringRes) {
        this.stringRes = stringRes;
    }

    public final int getStringRes() {
        return this.stringRes;
    }


    public static EnumEntries<DarkMode> getEntries() {
        return _Entries;
    }

    static {
        _Entries = EnumEntriesKt.enumEntries(values());
    }
}

/*
 * Lists two navigation bar placements, TOP and BOTTOM, each with a fixed int returned by
 * getStringRes. The static block builds one EnumEntries list of both constants when the class
 * loads.
 */
package com.selnera.studo.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NavigationBarStyle {
    TOP(2131953219),
    BOTTOM(2131953217);
    private final int stringRes;
    private static final EnumEntries _Entries;

    private NavigationBarStyle(final int stringRes) {
        this.stringRes = stringRes;
    }

    public final int getStringRes() {
        return this.stringRes;
    }


    public static EnumEntries<NavigationBarStyle> getEntries() {
        return _Entries;
    }

    static {
        _Entries = EnumEntriesKt.enumEntries(values());
    }
}

/*
 * Eight actions a button on the Pro screen can trigger. getEntries returns them as a list built
 * once from values(), in declaration order.
 */
package com.selnera.studo.home.pro;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ButtonAction {
    SUBSCRIBE,
    BUY,
    VOUCHER,
    REFER,
    ENTER_INVITE,
    CANCEL,
    RESTORE,
    DEEPLINK;
    
    private static final EnumEntries<ButtonAction> entries = EnumEntriesKt.enumEntries(values());
    
    public static EnumEntries<ButtonAction> getEntries() {
        return entries;
    }
}

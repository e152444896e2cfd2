/*
 * Maps each purchasable product to its store SKU string, fixed per constant at construction;
 * getEntries exposes all constants in declaration order.
 */
package com.selnera.studo.home.pro;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Purchase {
    LIFETIME_LEGACY("studo.pro"),
    LIFETIME("studo.purchase.pro.v1")
    ;

    /**
     * Built once at class initialization from values(), so every getEntries call returns this same
     * list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public static EnumEntries<Purchase> getEntries() {
        return $ENTRIES;
    }

    public final String getSku() {
        return sku;
    }
}

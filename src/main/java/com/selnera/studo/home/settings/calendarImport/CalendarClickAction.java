/*
 * Actions offered when an imported calendar is clicked. Each action carries the string resource id
 * of its label.
 */
package com.selnera.studo.home.settings.calendarImport;

import com.selnera.studo.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CalendarClickAction {
    RENAME(R.string.rename),
    DELETE(R.string.delete);

    private static final EnumEntries<CalendarClickAction> entries = EnumEntriesKt.enumEntries(values());

    /**
     * R.string id of the label for this action. getEntries lists both actions in declaration
     * order.
     */
    private final int actionText;

    CalendarClickAction(int actionText) {
        this.actionText = actionText;
    }
    public final int getActionText() { return this.actionText; }
    public static EnumEntries<CalendarClickAction> getEntries() {
        return entries;
    }
}

/*
 * Binds one day of the calendar schedule to its views. The number color and the today marker
 * depend on whether the item is today. The short texts are then set, and screen readers get longer
 * spoken texts in their place.
 */
package com.selnera.studo.home.calendar.calendarSchedule;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.extensions.IntExtensionKt;
import com.selnera.studo.util.mb.extensions.ViewExtensionKt;

public abstract class CalendarScheduleViewHoldersKt {

    static final void bindDayItem(
            CalendarScheduleItem item,
            TextView dayShortView,
            TextView dayNumberView,
            FrameLayout todayIndicator
    ) {
        // Both branches set the color and the visibility, so a reused view never keeps the
        // highlight of an earlier today item.
        if (item.isToday()) {
            dayNumberView.setTextColor(IntExtensionKt.getColor(R.color.primaryColor));
            ViewExtensionKt.visible(todayIndicator);
        } else {
            dayNumberView.setTextColor(IntExtensionKt.getColor(R.color.textPrimary));
            ViewExtensionKt.gone(todayIndicator);
        }

        dayNumberView.setText(item.getDayNumberText());
        dayShortView.setText(item.getDayShortText());

        // The visible texts are abbreviated, so screen readers are given the long day name and the
        // full date.
        ViewExtensionKt.setAccessibilityText(dayShortView, item.getDayLongText());
        ViewExtensionKt.setAccessibilityText(dayNumberView, item.getFullDateText());
    }
}

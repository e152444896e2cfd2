/*
 * Wraps HomeCalendarAddBinding.inflate as a function object taking an inflater, an optional parent
 * and an attach flag, so callers can pass it where such a function is expected.
 */
package com.selnera.studo.home.calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import com.selnera.studo.databinding.HomeCalendarAddBinding

internal object CalendarAddBinderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarAddBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, attachToParent: Boolean): HomeCalendarAddBinding {
        return HomeCalendarAddBinding.inflate(layoutInflater, viewGroup, attachToParent)
    }

}

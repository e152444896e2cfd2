/*
 * Wraps HomeCalendarProBannerFragmentBinding.inflate as a function object taking an inflater, an
 * optional parent and an attach flag, so callers can pass it where such a function is expected.
 */
package com.selnera.studo.home.calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import com.selnera.studo.databinding.HomeCalendarProBannerFragmentBinding

internal object CalendarProBannerBinderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarProBannerFragmentBinding {

    override fun invoke(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, attachToParent: Boolean): HomeCalendarProBannerFragmentBinding {
        return HomeCalendarProBannerFragmentBinding.inflate(layoutInflater, viewGroup, attachToParent)
    }

}

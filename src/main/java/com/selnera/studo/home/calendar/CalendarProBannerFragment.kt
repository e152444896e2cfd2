package com.selnera.studo.home.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.databinding.HomeCalendarProBannerFragmentBinding
import com.selnera.studo.util.mb.binding.MbBindingFragment

/**
 * Page at either end of the week pager that shows the go-pro banner to users without pro.
 */
class CalendarProBannerFragment : MbBindingFragment<HomeCalendarProBannerFragmentBinding>() {

    companion object {
        fun newInstance() = CalendarProBannerFragment()
    }

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeCalendarProBannerFragmentBinding =
        CalendarProBannerBinderInflater

    override val analyticsScreenName: String?
        get() = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The banner's buttons perform their deeplinks through this fragment.
        binding.goProView.fragment = this
    }
}

/*
 * Shows a banner whose title, two hints and two button labels come from remote config keys, with
 * missing values shown as empty text. Each of the three constructors inflates the same layout,
 * fills it and adds it as a child of this FrameLayout. A button tap reads its URL key at that
 * moment and opens it as an in-app deeplink through the fragment field, which must be set before
 * any tap.
 */
package com.selnera.studo.home.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbLog

class MbGoProView : FrameLayout {

    /**
     * Host that performDeeplink needs; while it is null, taps only log an error.
     */
    var fragment: MbFragment? = null

    /**
     * The three constructors repeat the same setup line for line, so a change to one must be made
     * in all of them.
     */
    constructor(context: Context) : super(context) {
        // The view is inflated with no parent, so layout attributes on the XML root are not
        // applied; addView below gives it this FrameLayout's default params.
        val view = View.inflate(getContext(), 2131558519, null)
        // Each !! throws during construction if the layout lacks that id.
        val titleTv = view.findViewById<TextView>(R.id.titleTextView)!!
        val bullet1Tv = view.findViewById<TextView>(R.id.bullet1TextView)!!
        val button1 = view.findViewById<AppCompatButton>(R.id.button1)!!
        val bullet2Tv = view.findViewById<TextView>(R.id.bullet2TextView)!!
        val button2 = view.findViewById<AppCompatButton>(R.id.button2)!!

        titleTv.text = App.getRemoteConfigValue("calendarProBannerTitle") ?: ""

        bullet1Tv.text = App.getRemoteConfigValue("calendarProBannerHint1") ?: ""
        button1.text = App.getRemoteConfigValue("calendarProBannerButton1Text") ?: ""
        button1.setOnClickListener {
            // The URL is fetched on each tap, not at construction; with no value set, the tap does
            // nothing.
            App.getRemoteConfigValue("calendarProBannerButton1Url")?.let {
                performDeeplink(it)
            }
        }

        bullet2Tv.text = App.getRemoteConfigValue("calendarProBannerHint2") ?: ""
        button2.text = App.getRemoteConfigValue("calendarProBannerButton2Text") ?: ""
        button2.setOnClickListener {
            App.getRemoteConfigValue("calendarProBannerButton2Url")?.let {
                performDeeplink(it)
            }
        }

        super.addView(view)
    }

    /**
     * attrs is only passed to super; the inflated content does not read it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = View.inflate(getContext(), 2131558519, null)
        val titleTv = view.findViewById<TextView>(R.id.titleTextView)!!
        val bullet1Tv = view.findViewById<TextView>(R.id.bullet1TextView)!!
        val button1 = view.findViewById<AppCompatButton>(R.id.button1)!!
        val bullet2Tv = view.findViewById<TextView>(R.id.bullet2TextView)!!
        val button2 = view.findViewById<AppCompatButton>(R.id.button2)!!

        titleTv.text = App.getRemoteConfigValue("calendarProBannerTitle") ?: ""

        bullet1Tv.text = App.getRemoteConfigValue("calendarProBannerHint1") ?: ""
        button1.text = App.getRemoteConfigValue("calendarProBannerButton1Text") ?: ""
        button1.setOnClickListener {
            App.getRemoteConfigValue("calendarProBannerButton1Url")?.let {
                performDeeplink(it)
            }
        }

        bullet2Tv.text = App.getRemoteConfigValue("calendarProBannerHint2") ?: ""
        button2.text = App.getRemoteConfigValue("calendarProBannerButton2Text") ?: ""
        button2.setOnClickListener {
            App.getRemoteConfigValue("calendarProBannerButton2Url")?.let {
                performDeeplink(it)
            }
        }

        super.addView(view)
    }

    /**
     * Same setup as above; the style attribute only reaches the FrameLayout superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val view = View.inflate(getContext(), 2131558519, null)
        val titleTv = view.findViewById<TextView>(R.id.titleTextView)!!
        val bullet1Tv = view.findViewById<TextView>(R.id.bullet1TextView)!!
        val button1 = view.findViewById<AppCompatButton>(R.id.button1)!!
        val bullet2Tv = view.findViewById<TextView>(R.id.bullet2TextView)!!
        val button2 = view.findViewById<AppCompatButton>(R.id.button2)!!

        titleTv.text = App.getRemoteConfigValue("calendarProBannerTitle") ?: ""

        bullet1Tv.text = App.getRemoteConfigValue("calendarProBannerHint1") ?: ""
        button1.text = App.getRemoteConfigValue("calendarProBannerButton1Text") ?: ""
        button1.setOnClickListener {
            App.getRemoteConfigValue("calendarProBannerButton1Url")?.let {
                performDeeplink(it)
            }
        }

        bullet2Tv.text = App.getRemoteConfigValue("calendarProBannerHint2") ?: ""
        button2.text = App.getRemoteConfigValue("calendarProBannerButton2Text") ?: ""
        button2.setOnClickListener {
            App.getRemoteConfigValue("calendarProBannerButton2Url")?.let {
                performDeeplink(it)
            }
        }

        super.addView(view)
    }

    /**
     * Returns early with a logged error if fragment is unset; otherwise it hands fragment and
     * deeplink to App.performInAppDeeplinkWith.
     */
    private fun performDeeplink(deeplink: String) {
        val fragment = fragment ?: run {
            MbLog.error("Fragment instance has to be set!")
            return
        }

        App.performInAppDeeplinkWith(fragment,
            deeplink
        )
    }

}

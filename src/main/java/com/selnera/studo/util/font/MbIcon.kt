package com.selnera.studo.util.font

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.selnera.studo.app.App
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.getColor
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Collections

@Suppress("EnumEntryName")
enum class MbIcon(val rawName: String, val icon: IIcon) {

    bookmark("BOOKMARK", GoogleMaterial.Icon.gmd_bookmark),
    calendar("CALENDAR", Studo.Icon.stu_menu_calendar),
    card("CARD", GoogleMaterial.Icon.gmd_credit_card),
    chat("CHAT", GoogleMaterial.Icon.gmd_chat),
    courses("COURSES", Studo.Icon.stu_menu_courses),
    faq("FAQ", GoogleMaterial.Icon.gmd_help),
    lunch("LUNCH", Studo.Icon.stu_menu_lunch),
    mail("MAIL", Studo.Icon.stu_menu_mail),
    moodle("MOODLE", Studo.Icon.stu_menu_moodle),
    news("NEWS", Studo.Icon.stu_menu_news),
    prehrana("PREHRANA", Studo.Icon.stu_menu_prehrana_student_food_app),
    profile("PROFILE", Studo.Icon.stu_menu_profile),
    referral("REFERRAL", Studo.Icon.stu_menu_referral),
    refresh("REFRESH", Studo.Icon.stu_menu_refresh),
    scanner("SCANNER", GoogleMaterial.Icon.gmd_filter_center_focus),
    search("SEARCH", Studo.Icon.stu_menu_search),
    settings("SETTINGS", Studo.Icon.stu_menu_settings),
    star("STAR", GoogleMaterial.Icon.gmd_star),
    studo("STUDO", Studo.Icon.stu_menu_studopro),
    study("STUDY", Studo.Icon.stu_menu_studies),
    support("SUPPORT", Studo.Icon.stu_navbar_support),
    todos("TODOS", Studo.Icon.stu_menu_todos),
    web("WEB", Studo.Icon.stu_menu_weblinks),
    work("WORK", GoogleMaterial.Icon.gmd_work_outline),
    authenticator("AUTHENTICATOR", Studo.Icon.stu_menu_authenticator);

    /**
     * Builds an IconicsDrawable from this entry's icon; colorRes is resolved to a color int
     * through the imported getColor extension, so it must be a color resource id.
     */
    fun toDrawable(context: Context, @ColorRes colorRes: Int): Drawable =
        IconicsDrawable(context).apply {
            icon = this@MbIcon.icon
            colorInt = getColor(colorRes)
        }

    companion object {
        /**
         * Keeps strong references to the Picasso targets, so they are not garbage collected
         * before the load has finished.
         */
        private val picassoTargets = Collections.synchronizedList(mutableListOf<Target>())

        /**
         * Every failure path in loadIcon uses this: the web entry, tinted with the caller's color
         * and built from the application context.
         */
        private fun fallbackIcon(@ColorRes colorRes: Int) =
            web.toDrawable(App.instance.applicationContext, colorRes)

        /**
         * A linear scan with an exact comparison, so lookup is case-sensitive: "MAIL" yields mail,
         * while "mail" yields null.
         */
        private fun from(rawName: String): MbIcon? = entries.find { it.rawName == rawName }

        fun loadIcon(
            iconRaw: String,
            @ColorRes colorRes: Int = 2131100526, // default tint color resource
            completion: (Drawable, isIcon: Boolean) -> Unit,
        ) {
            val applicationContext = App.instance.applicationContext
            if (iconRaw.startsWith("icon://")) {
                from(iconRaw.removePrefix("icon://"))?.toDrawable(applicationContext, colorRes)?.let {
                    return completion(it, false)
                }
                MbLog.error("No local icon for $iconRaw")
                return completion(fallbackIcon(colorRes), false)
            } else if (iconRaw.startsWith("https://")) {
                // Completion runs later, from Picasso's callbacks, not before loadIcon returns;
                // isIcon is passed as true even when the fallback drawable is delivered.
                val target = object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        completion(
                            bitmap?.let { BitmapDrawable(applicationContext.resources, it) }
                                ?: fallbackIcon(colorRes),
                            true
                        )
                        // Completion is invoked before removal, so the list still holds this
                        // target while the callback runs.
                        picassoTargets.remove(this)
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        MbLog.warning("Error retrieving icon of url '$iconRaw': $e")
                        completion(fallbackIcon(colorRes), true)
                        picassoTargets.remove(this)
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                }
                // Registered before the request starts, so the list keeps the target reachable for
                // the whole load.
                picassoTargets.add(target)
                Picasso.get()
                    .load(iconRaw)
                    .into(target)
            } else {
                MbLog.error("Icon raw '$iconRaw' doesn't have a valid format.")
                completion(fallbackIcon(colorRes), false)
            }
        }
    }
}

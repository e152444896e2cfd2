/*
 * Declares a custom icon font for the Iconics library. Each Icon entry pairs a name carrying the
 * "stu" prefix with a character of the font resource. The characters map is built lazily from the
 * enum and feeds both iconCount and icons, while getIcon resolves a key by enum name. Each Icon
 * refers back to this object as its typeface.
 */
package com.selnera.studo.util.font

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

object Studo : ITypeface {

    override val fontRes: Int
        get() = 2131296264
    override val characters: Map<String, Char> by lazy { Icon.entries.associate { it.name to it.character } }
    override val fontName: String = "Studo"
    override val version: String = "4"
    override val url: String = "https://iconfont.example"
    override val author: String = fontName
    override val mappingPrefix: String = "stu" //always provide a unique prefix string
    override val description: String = ""
    override val license: String = ""
    override val licenseUrl: String = ""
    override val iconCount: Int
        get() = characters.size
    /**
     * Icon.valueOf throws IllegalArgumentException for any key that is not an exact constant name,
     * rather than returning null.
     */
    override fun getIcon(key: String) = Icon.valueOf(key)

    /**
     * Each read copies the keys into a new LinkedList.
     */
    override val icons: List<String>
        get() = characters.keys.toCollection(LinkedList())


    enum class Icon(override val character: Char) : IIcon {
        stu_attachment('\ue800'),
        stu_menu_calendar('\ue801'),
        stu_menu_chat('\ue802'),
        stu_menu_courses('\ue803'),
        stu_menu_grades('\ue804'),
        stu_menu_iamstudent('\ue805'),
        stu_menu_jobs('\ue806'),
        stu_menu_lunch('\ue807'),
        stu_menu_mail('\ue808'),
        stu_menu_moodle('\ue809'),
        stu_menu_news('\ue80a'),
        stu_menu_oeh_unigraz('\ue80b'),
        stu_menu_profile('\ue80c'),
        stu_menu_referral('\ue80d'),
        stu_menu_refresh('\ue80e'),
        stu_menu_search('\ue80f'),
        stu_menu_settings('\ue810'),
        stu_menu_studies('\ue811'),
        stu_menu_studo_jobs('\ue812'),
        stu_menu_studopro('\ue813'),
        stu_menu_support('\ue814'),
        stu_menu_weblinks('\ue815'),
        stu_navbar_menu('\ue816'),
        stu_navbar_reset('\ue817'),
        stu_navbar_support('\ue818'),
        stu_menu_todos('\ue819'),
        stu_menu_prehrana_student_food_app('\ue81a'),
        stu_menu_authenticator('\ue81b');

        // Links every icon back to this font object, so Iconics draws it with the Studo font.
        override val typeface: ITypeface by lazy { Studo }
    }
}

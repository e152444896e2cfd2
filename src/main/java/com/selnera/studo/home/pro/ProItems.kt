package com.selnera.studo.home.pro

/**
 * A row of the pro screen. The positioned ones come from the backend (read with Gson, hence the
 * defaults); the others are put between them by [ProScreen.toList].
 */
abstract class ProItem

/**
 * A row the backend places: rows are shown by ascending [position].
 */
abstract class PositioningItem(val position: Int = 0) : ProItem(), Comparable<PositioningItem> {
    override fun compareTo(other: PositioningItem) = position.compareTo(other.position)
}

class HeaderItem(val title: String = "") : PositioningItem()

/**
 * The running subscription: [description] is HTML; [cancelText] labels the cancel button, none
 * when null, which opens [cancelActionUrl].
 */
class AboDetailsItem(
    val description: String = "",
    val cancelText: String? = null,
    val cancelActionUrl: String? = null,
) : PositioningItem()

class FeaturesItem(val title: String = "", val features: List<String> = listOf()) : PositioningItem()

class ButtonsItem(val buttons: List<ProButton> = listOf()) : PositioningItem()

/**
 * [description] and [tip] are HTML.
 */
class ActionDescriptionItem(val description: String = "", val tip: String = "") : PositioningItem()

class BonusesItem(val title: String = "", val creditTitle: String = "", val bonuses: List<Bonus> = listOf()) : PositioningItem() {
    class Bonus(val title: String = "", val duration: String = "")
}

class TermsOfServiceItem(val termsOfService: String = "", val linkText: String = "", val linkUrl: String = "") : PositioningItem()

/**
 * The progress shown under the header while a purchase is under way.
 */
class LoadingIndicatorItem(val id: String) : ProItem()

class SeparatorItem(val id: String) : ProItem()

/*
 * Holds the optional sections of the pro screen plus subscription state, and flattens the present
 * sections into one ordered list of rows. toList collects the non-null sections and sorts them by
 * their PositioningItem ordering. It then adds extra rows: a loading indicator after the header, a
 * separator after the terms section, and separators between most neighbouring sections.
 */
package com.selnera.studo.home.pro

data class ProScreen(
    // Meta items
    var lastProSubscriptionId: String? = null,
    var subscriptionActive: Boolean = false,

    // Items
    val headerItem: HeaderItem? = null,
    val aboDetailsItem: AboDetailsItem? = null,
    val featuresItem: FeaturesItem? = null,
    val buttonsItem: ButtonsItem? = null,
    val actionDescriptionItem: ActionDescriptionItem? = null,
    val bonusesItem: BonusesItem? = null,
    val termsOfServiceItem: TermsOfServiceItem? = null
) {

    fun toList(): List<ProItem> {
        val positioningItems = arrayListOf<PositioningItem>()
        val resultSet = arrayListOf<ProItem>()

        if (headerItem != null) positioningItems.add(headerItem)
        if (aboDetailsItem != null) positioningItems.add(aboDetailsItem)
        if (featuresItem != null) positioningItems.add(featuresItem)
        if (buttonsItem != null) positioningItems.add(buttonsItem)
        if (actionDescriptionItem != null) positioningItems.add(actionDescriptionItem)
        if (bonusesItem != null) positioningItems.add(bonusesItem)
        if (termsOfServiceItem != null) positioningItems.add(termsOfServiceItem)

        // The order comes from PositioningItem's own comparison, not from the order of the adds
        // above.
        positioningItems.sort()

        val iterator = positioningItems.listIterator()
        while (iterator.hasNext()) {
            val it = iterator.next()

            resultSet.add(it)
            if (it is HeaderItem) {
                resultSet.add(LoadingIndicatorItem(it.title))
            }

            if (it is TermsOfServiceItem) {
                // The key is the terms text joined with the link text, which keeps it apart from
                // the "separator-" keys below.
                resultSet.add(SeparatorItem("${it.termsOfService}${it.linkText}"))
            }

            // The last item gets no separator after it, apart from the terms one added above.
            if (!iterator.hasNext()) {
                continue
            }

            val oldItem = it
            // nextIndex only peeks at the following item; the iterator does not move.
            val newItem = positioningItems[iterator.nextIndex()]
            fun shouldAddSeparator(): Boolean {
                // Example: the order Header, Buttons, ActionDescription gives no separator after
                // Header, which is already followed by its loading indicator, and none between
                // Buttons and ActionDescription.
                if (oldItem is HeaderItem) return false
                else if (oldItem is ButtonsItem && newItem is ActionDescriptionItem) return false
                else return true
            }
            if (shouldAddSeparator()) {
                // The key uses the earlier item's position, so an item at position 3 yields
                // "separator-3".
                resultSet.add(SeparatorItem("separator-${it.position}"))
            }
        }

        return resultSet
    }

}

package com.selnera.studo.home

import com.mikepenz.materialdrawer.model.DividerDrawerItem

/** The line above the side drawer's footer image, in place of the footer shadow that the drawer removes. */
class SideDrawerStickyFooterItem : DividerDrawerItem()

package com.selnera.studo.home

/** Where a navigation item was opened from. */
enum class NavigationSource {
    Deeplink,
    SideDrawer,
}

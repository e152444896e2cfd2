/*
 * A plain enum of four toolbar cases, with no fields or behaviour.
 */
package com.selnera.studo.db

enum class ToolbarAction {
    NONE, SHARE, NOTIFICATION_TOGGLE, SEARCH_AND_NOTIFICATION_TOGGLE
}

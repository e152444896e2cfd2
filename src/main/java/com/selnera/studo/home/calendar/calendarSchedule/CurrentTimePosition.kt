package com.selnera.studo.home.calendar.calendarSchedule

/**
 * Where the current time line is drawn: next to the row at [positionInAdapter], above or below it.
 * A position of -1 means no line.
 */
class CurrentTimePosition {
    enum class Position { Above, Below, None }

    var positionInAdapter: Int = -1
    var positionInCanvas: Position = Position.None

    val isValidPositionInAdapter: Boolean
        get() = positionInAdapter >= 0
}

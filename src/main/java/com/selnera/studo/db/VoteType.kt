/*
 * A plain enum of three cases, with NONE last here but first in VotingType.
 */
package com.selnera.studo.db

enum class VoteType {
    UP, DOWN, NONE
}

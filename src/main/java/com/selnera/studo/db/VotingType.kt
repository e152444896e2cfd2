/*
 * A plain enum of three cases; NONE comes first here, unlike in VoteType.
 */
package com.selnera.studo.db

enum class VotingType {
    NONE, UP, UP_AND_DOWN
}

/*
 * Serializable response carrying an optional app-check token, an optional realm challenge, an
 * error message and a status, with every top-level field nullable.
 */
package com.selnera.studo.app.payloads

import kotlinx.serialization.Serializable

@Serializable
class AppCheckResponse(
    val appCheckToken: String?,
    val realmChallenge: RealmChallenge?,
    val errorMessage: String?,
    val status: String?,
) {
    @Serializable
    class RealmChallenge(
        val inserts: List<Insert>,
        val queries: List<Query>,
    ) {
        @Serializable
        class Query(
            val id: String,
        )

        /**
         * Unlike a query, each insert pairs its id with a url.
         */
        @Serializable
        class Insert(
            val id: String,
            val url: String,
        )
    }
}

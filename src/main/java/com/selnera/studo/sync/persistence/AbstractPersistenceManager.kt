package com.selnera.studo.sync.persistence

import com.selnera.studo.app.payloads.CredentialsUpdate
import com.selnera.studo.sync.parsers.AbstractParser
import org.json.JSONObject

/**
 * Implementations decide how parser state, results and login outcomes are stored.
 */
abstract class AbstractPersistenceManager() {

    /**
     * credentialsUpdate defaults to null, so calls that only report progress can omit it; pass it
     * once a finished update exists.
     */
    abstract fun setParserState(
        parserState: AbstractParser.ParserState,
        /** Transient message shown to the user; keep short. */
        transientMessage: String,
        /** The finished [CredentialsUpdate] object, if any. */
        credentialsUpdate: CredentialsUpdate? = null,
    )

    /**
     * Persists results of the parser.
     */
    abstract fun setResults(
        results: List<JSONObject>,
        /** E.g. `Schedule::class.simpleName.toString()` */
        resultClassName: String,
        providerUniId: String,
        providerRemoved: Boolean,
        /** `ArrayFieldName -> ArrayFieldValues` */
        arrayDataUpdates: Map<String, List<String>>,
    )

    /**
     * Persists the login result of the parser.
     */
    abstract fun setLoginResult(loginData: AbstractParser.LoginData)

}

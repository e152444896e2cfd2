/*
 * Shows a university's webmail in the shared web view. On creation it reads the uni id from its
 * Params, loads the matching UniDescriptor from Realm and sets the params URL to that descriptor's
 * webmail address. Once credentials have been auto-filled, a flag stops the auto-login script from
 * being added again.
 */
package com.selnera.studo.home.webmail

import android.os.Bundle
import android.view.View
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.WebFragment
import kotlinx.parcelize.Parcelize

class WebmailFragment: WebFragment() {
    lateinit var uniDescriptor: UniDescriptor
    var uniId: String = ""

    /**
     * Starts false and is set to true by webCredentialsGotAutoFilled, which turns
     * shouldAddAutoFillJs off.
     */
    private var autoLoginJsAlreadyTriggered: Boolean = false

    override val analyticsScreenName get() = "Webmail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uniId = (params as Params).uniId

        // A stored UniDescriptor with this uniId is required, because the !! throws when findFirst
        // finds none.
        uniDescriptor = realm.where(UniDescriptor::class.java)
            .equalTo(UniDescriptor::uniId.name, uniId)
            .findFirst()!!

        params.url = uniDescriptor.webmailUrl
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewLazilyCreated(view, savedInstanceState)

        App.syncManager.hasUnis(realm)
    }

    override fun title() = getString(R.string.webmail_title)

    /**
     * Don't add the JS again once the credentials got auto-filled.
     */
    override fun shouldAddAutoFillJs() = !autoLoginJsAlreadyTriggered

    override fun webCredentialsGotAutoFilled() {
        autoLoginJsAlreadyTriggered = true
    }

    @Parcelize
    class Params(
        override val position: Int? = null,

        val uniId: String,
        override val shouldAutoInflate: Boolean = true

    ) : WebFragment.Params.Hosted(
        false, position, "", "", "Webmail", false
    )
}

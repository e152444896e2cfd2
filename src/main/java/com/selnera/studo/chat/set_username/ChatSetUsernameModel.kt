/*
 * Gives the username screen its data: a description from ChatSetting, a suggested name from
 * UniCredentials, and set or check requests sent through the chat manager.
 */
package com.selnera.studo.chat.set_username

import android.annotation.SuppressLint
import com.selnera.studo.app.App
import com.selnera.studo.chat.SetUsername
import com.selnera.studo.chat.SetUsernameResponse
import com.selnera.studo.db.ChatSetting
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.util.mb.extensions.replaceUmlauts
import io.realm.Realm
import java.util.Locale

class ChatSetUsernameModel(
    val realm: Realm,
) {

    fun getSetUsernameDescription(): String {
        val setUsernameDescriptionSetting = realm.where(ChatSetting::class.java)
            .equalTo("id", "setUsernameDescription")
            .findFirst()
        return setUsernameDescriptionSetting?.value ?: ""
    }

    /**
     * Generates a username based on the user's first and last name.
     */
    @SuppressLint("SetTextI18n")
    fun generateUsername(): String {
        // Returns an empty suggestion when no credentials are stored.
        val uniCredentials = realm.where(UniCredentials::class.java).findFirst() ?: return ""
        val firstName = uniCredentials.firstName
        val lastName = uniCredentials.lastName

        // Example: "Jo Ann" and "Smith" become "jo ann_smith" and then "joann_smith"; digits and
        // dots are removed as well.
        return "${firstName}_$lastName"
            .lowercase(Locale.ROOT)
            .replaceUmlauts()
            .replace(Regex("[^a-z_]"), "")
    }

    fun setUsername(username: String, checkOnly: Boolean, onResponse: (response: SetUsernameResponse) -> Unit) {
        // Only a SetUsernameResponse reaches onResponse; any other reply is ignored, so the
        // callback may never run.
        App.chatManager.sendCommand(SetUsername(username, checkOnly)) {
            if (it is SetUsernameResponse) {
                onResponse(it)
            }
        }
    }
}

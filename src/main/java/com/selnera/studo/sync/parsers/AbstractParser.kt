package com.selnera.studo.sync.parsers

import com.selnera.studo.app.payloads.CredentialsUpdate
import com.selnera.studo.sync.ParserConfig
import com.selnera.studo.sync.persistence.AbstractPersistenceManager

/**
 * Parsers get this manager from the caller and never create one, so every state change, result and
 * login outcome goes through it.
 */
abstract class AbstractParser(
    val persistenceManager: AbstractPersistenceManager
) {

	enum class ParserState {
		Started,
		LoggingIn,
		Parsing,
		FinishedFullSync,
		FinishedPartialSync,
	}

	class LoginData(
		val credentialsUpdate: CredentialsUpdate,
		val loginSuccessful: Boolean,
		/** Error dialog with optional actions, meant for an unsuccessful login. */
		val loginErrorDialog: LoginErrorDialog?,
		val appIsInForeground: Boolean,
		/** The uniId of the entry the login belongs to. */
		val uniId: String,
	) {

		class LoginErrorDialog(
			val dialogTitle: String,
			val dialogMessage: String,
			val dialogActions: List<DialogAction>,
		) {

			/**
			 * A null url leaves the action with no link to open.
			 */
			class DialogAction(
				/** E.g. `Öffnen` */
				val title: String,
				/** Url to be opened in the browser */
				val url: String?,
			)

		}
	}

	abstract fun start(config: ParserConfig)

	/**
	 * Public and mutable, starting at zero; this class never changes it, so whoever counts network
	 * errors also owns resetting it.
	 */
	var networkErrors = 0

}

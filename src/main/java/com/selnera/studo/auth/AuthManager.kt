/*
 * Provides a base fragment for login screens. In onCreate it builds two input validators, and it
 * adds a toolbar overflow menu for support, logout and demo login. It can also turn a
 * status-service reply into a blocking dialog. Demo login takes a code from a dialog and checks it
 * with the backend on a background thread. It then waits for demo university ids before opening
 * the sign-in screen. The `dialog` property tracks the dialog on screen, so each step dismisses or
 * replaces it, and UI work goes back through runOnUiThread after network calls.
 */
package com.selnera.studo.auth

import android.os.Bundle
import android.view.MenuInflater
import androidx.annotation.ColorInt
import androidx.appcompat.widget.PopupMenu
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.fcm.storeCurrentToken
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.SettingsOverviewFragment
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.TextInputLayoutValidator
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.toValueMap
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.getColor
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlin.properties.Delegates
import org.json.JSONObject

abstract class AuthManager<Binding: ViewBinding> : MbBindingFragment<Binding>() {
	/**
	 * Assigned in onCreate; reading either validator before that throws, because Delegates.notNull
	 * has no initial value.
	 */
	protected var uniUsernameValidator by Delegates.notNull<TextInputLayoutValidator>()
	protected var uniPasswordValidator by Delegates.notNull<TextInputLayoutValidator>()

	protected fun runIfConnected(closure: () -> Unit) {
		// Offline, only a toast is shown; with no context even the toast is skipped, and the
		// closure never runs.
		if (MbSysinfo.isConnected) closure() else toast(context?.getString(R.string.not_connected_desc) ?: return)
	}

	/**
	 * Returns a factory, not a dialog, so the blocking status query can run off the UI thread and
	 * the dialog be built later on it. Null means no usable message or a failure.
	 */
	protected fun getStudoIsDownDialog(goFun: (() -> Unit)? = null): (() -> MaterialDialog)? {
		try {
			val studoIsDownObject = getStudoIsDownObject("loginDialog")
			MbLog.info(studoIsDownObject ?: "no network")
			// A reply of two characters or fewer, such as "{}", counts as no message.
			if (studoIsDownObject != null && studoIsDownObject.length > 2) {
				val json = JSONObject(studoIsDownObject)
				val title = json.getString("title")
				val message = json.getString("message")
				val buttonText = json.getString("positiveButtonText")
				// An empty URL becomes null, so the button then only closes the dialog and runs
				// goFun.
				val buttonUrl = json.getString("positiveButtonUrl").emptyToNull()
				return context?.let { context ->
					{
						val dialog = MaterialDialog(context).apply {
							title(text = title)
							message(text = message)
							positiveButton(text = buttonText) {
								buttonUrl?.let { WebFragment.open(context, it, false) }
								// The reference is cleared before goFun runs, so goFun may store a
								// new dialog.
								this@AuthManager.dialog = null
								goFun?.invoke()
							}
							// Not cancelable, so the only way out is the positive button.
							cancelable(false)
							applyMaterialDialogThemeColors()
							show()
						}
						dialog
					}
				}
			}
		} catch (e: Exception) {
			// Any failure, such as malformed JSON or a missing key, is logged and leads to the
			// null return below.
			MbLog.error(e)
		}
		return null
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val usernameError = getString(R.string.insert_uni_username)
		uniUsernameValidator = object : TextInputLayoutValidator() {
			// Whitespace-only names are rejected, while the password check below rejects only the
			// empty string, so spaces pass there.
			override fun validate(input: String): String? = if (input.isBlank()) usernameError else null
		}

		val passwordError = getString(R.string.uni_password_is_invalid_placeholder)
		uniPasswordValidator = object : TextInputLayoutValidator() {
			override fun validate(input: String): String? = if (input.isEmpty()) passwordError else null
		}
	}

	fun MbToolbar.withOverflowMenuRight(
		menuResource: Int,
		@ColorInt colorInt: Int = R.color.iconColor.getColor()
	) {
		// Opens a popup anchored to the view with id toolbar. Item ids other than support, logout
		// and demo code return false, leaving them unhandled.
		withIconRight(GoogleMaterial.Icon.gmd_more_vert, R.string.options, colorInt, iconSize = 20) {
			this@AuthManager.context?.let { context ->
				val popup =
					PopupMenu(context, requireView().findViewById(R.id.toolbar), 0, 0, R.style.PopupStyleTransparent)
				val inflater: MenuInflater = popup.menuInflater
				inflater.inflate(menuResource, popup.menu)

				popup.setOnMenuItemClickListener { item ->
					when (item.itemId) {
						R.id.miSupport -> {
							App.triggerSupport(this@withOverflowMenuRight.activity, true)
							true
						}
						R.id.miLogout -> {
							// Throws if the fragment is no longer attached to an MbActivity.
							SettingsOverviewFragment.logout(mbActivity!!)
							true
						}
						R.id.miDemoCode -> {
							demoLogin()
							true
						}
						else -> false
					}
				}
				popup.show()
			}
		}
	}

	companion object {
		/** The status service; a run points it at a stand-in. */
		var statusUrl = "https://service-status.example"

		// Asks the status service whether a message should be shown instead of the login
		@Throws(UnsupportedEncodingException::class)
		fun getStudoIsDownObject(source: String): String? {
			// Blocking request; only appName and deviceName are URL-encoded, and the other values
			// are appended as they are.
			return App.networkManager.getRaw(
				"$statusUrl?source=$source" +
				"&appName=" +
				URLEncoder.encode(MbSysinfo.appName, "UTF-8") +
				"&appVersion=${MbSysinfo.versionName}" +
				"&os=android" +
				"&osVersion=" + MbSysinfo.osVersion +
				"&language=" + MbSysinfo.language +
				"&installationId=" + App.settings.installationId +
				"&deviceName=" +
				URLEncoder.encode(MbSysinfo.deviceName, "UTF-8") +
				"&applicationId=com.selnera.studo"
			)
		}
	}

	private fun demoLogin() {
		// A code saved by an earlier success skips the dialog and opens the first demo university
		// directly.
		if (App.settings.demoCode != null) {
			showFragment<SignInUniFragment>(
				SignInUniFragment.Params.UniAuth(App.settings.demoUniIds.first()),
			)
			return
		}
		dialog = DialogManager.showDemoLogin(requireContext()) { code: String ->
			MbLog.info("Demo code entered")
			dialog = DialogManager.showDemoLoginValidation(requireContext())
			// The label lets the invalid-code branch leave only this background block.
			runAsync demError@{
				val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
				val valueMap = mapOf("code" to code).toValueMap()
				val response = App.networkManager.getRaw(url, valueMap)
				// This exact reply means the code was rejected; it is checked before
				// verifyResponse runs.
				if (response == "INVALID_CODE") {
					MbLog.info("Demo code not valid or already consumed")
					runOnUiThread {
						dialog?.dismiss()
						dialog = DialogManager.showDemoLoginCodeNotValid(requireContext())
					}
					return@demError
				}
				val validDemoCode = App.networkDispatcher.verifyResponse(response, url)

				// Handle push notifications
				val instance = FirebaseMessaging.getInstance()
				instance.storeCurrentToken()

				val fetchUniDescriptorSuccess =
					ClientSyncManager.fetchUniDescriptors("get-full-uni-descriptors-for-demo-login", false)
				val demoLoginSuccess =
					response != null && validDemoCode && fetchUniDescriptorSuccess && App.session.isLoggedIn
				if (demoLoginSuccess) {
					// Wait a bit for the demoUniIds to be fetched
					var counter = 0
					// Polls every 100 ms and adds 100 to the counter each round, so it stops after
					// at most 50 rounds, about five seconds.
					while (App.settings.demoUniIds.isEmpty() && counter < 5000) {
						Thread.sleep(100)
						counter += 100
					}
				}

				if (demoLoginSuccess && App.settings.demoUniIds.isNotEmpty()) {
					// Saved only on success, so the shortcut at the top applies on later demo
					// logins.
					App.settings.demoCode = code
					runOnUiThread {
						showFragment<SignInUniFragment>(
							SignInUniFragment.Params.UniAuth(App.settings.demoUniIds.first()),
						)
					}
				} else {
					// Called here on the background thread because it makes a network request;
					// only the returned factory runs on the UI thread.
					val studoIsDownDialog = getStudoIsDownDialog()
					runOnUiThread {
						dialog?.dismiss()
						// A status-service message takes precedence over the generic demo network
						// error.
						val dialogToShowInUiThread = if (studoIsDownDialog != null) {
							studoIsDownDialog.invoke()
						} else {
							MbLog.info("Demo response was $response. validDemoCode=$validDemoCode, " +
									"fetchUniDescriptorSuccess=$fetchUniDescriptorSuccess, isLoggedIn=${App.session.isLoggedIn}")
							MbLog.warning("Demo response")
							DialogManager.showDemoLoginNetworkError(requireContext())
						}
						dialog = dialogToShowInUiThread
					}
				}
			}
		}
	}
}

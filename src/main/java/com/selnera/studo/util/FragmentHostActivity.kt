/*
 * Hosts exactly one full-screen fragment, picked by a parcelable Params variant that arrives with
 * the launching intent. onCreate resolves the variant, or forces the OAuth sign-in variant when
 * the intent is an OAuth return. It then builds the matching fragment with its arguments under the
 * key "params", adds it as the root without a back stack entry, and gives certain fragment types a
 * close toolbar. On recreation the framework restores the fragment, and onRestoreInstanceState
 * puts the toolbar back. The activity also sends search events to searchable fragments, decides
 * when back finishes it, and passes QR images picked for the authenticator to
 * OneTimePasswordModel.
 */
package com.selnera.studo.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.selnera.studo.app.App
import com.selnera.studo.auth.SignInUniFragment
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorExportAccountFragment
import com.selnera.studo.auth.otp.OneTimePasswordAuthenticatorFragment
import com.selnera.studo.auth.otp.OneTimePasswordModel
import com.selnera.studo.auth.sms.SmsForceMigrationInfoFragment
import com.selnera.studo.auth.sms.SmsInfoFragment
import com.selnera.studo.chat.edit_wiki_message.EditWikiMessageFragment
import com.selnera.studo.databinding.FragmentHostActivityBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.calendar.CalendarAddFragment
import com.selnera.studo.home.grades.gradesAdd.GradesAddFragment
import com.selnera.studo.home.mail.MailConnectionDiagnoseFragment
import com.selnera.studo.home.mail.MailWriteFragment
import com.selnera.studo.home.mail.edit_credentials.EditMailDescriptorFragment
import com.selnera.studo.home.migration.MigrationFragment
import com.selnera.studo.home.network.NetworkChangePromptFragment
import com.selnera.studo.home.pin.PinFragment
import com.selnera.studo.home.pro.ProFragment
import com.selnera.studo.home.qrScanning.QrScanningFragment
import com.selnera.studo.home.settings.mail.infosOverview.MailInfoOverviewFragment
import com.selnera.studo.home.studentCard.StudentCardsOverviewFragment
import com.selnera.studo.home.todo.lists.TodoListsFragment
import com.selnera.studo.home.todo.tasks.TodoTasksFragment
import com.selnera.studo.home.tos.BlockingFullscreenDialogFragment
import com.selnera.studo.referral.reward.ReferralRewardFragment
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.extensions.shouldRecreateSignInUniFragmentAfterOauth
import com.selnera.studo.util.extensions.shouldRecreateSignInUniFragmentAfterOauthOnNewIntent
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.MbSearchableFragment
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.toolbar.StandardToolbar
import kotlinx.parcelize.Parcelize

/**
 * Generic container activity: the screen it shows depends only on the Params variant it was
 * started with, or on an OAuth redirect arriving later through onNewIntent.
 */
class FragmentHostActivity : MbBindingActivity<FragmentHostActivityBinding>(), MbSearchableActivity {

    sealed class Params : MbActivity.AbstractMbParams() {
        @Parcelize
        data object GoPro : Params()

        @Parcelize
        class AddUni(val isCancelable: Boolean) : Params()

        @Parcelize
        class UniAuth(val uniId: String) : Params()

        @Parcelize
        class MailAuth(
            val uniId: String,
            val mailAccountId: String,
        ) : Params()

        @Parcelize
        class UniAuthViaMail(val uniId: String) : Params()

        /**
         * Only url and enableSyncIndicator are required; sharing and cancelling default to
         * enabled, and clickSource defaults to null. All five values are copied one to one into
         * WebFragment.Params.Standalone.
         */
        @Parcelize
        class Browser(
            val url: String,
            val enableSyncIndicator: Boolean,
            val shareEnabled: Boolean = true,
            val clickSource: ClickSource? = null,
            val cancelable: Boolean = true,
        ) : Params() {
            /**
             * Tags where a browser launch came from; News is the only value defined. It is passed
             * through to the web fragment unchanged.
             */
            enum class ClickSource {
                News
            }
        }

        /**
         * Same WebFragment as Browser, but it also carries HTML content, a list of JS fixes and a
         * callback id, mapped into WebFragment.Params.ParserStandalone. Unlike Browser, every
         * field here is required.
         */
        @Parcelize
        class ParserBrowser(
            val url: String,
            val htmlContent: String,
            val customJs: List<WebViewClient.WebViewJsFix>,
            val enableSyncIndicator: Boolean,
            val onFinishedCallbackId: String,
            val cancelable: Boolean,
        ) : Params()

        @Parcelize
        data object AskForPin : Params()

        @Parcelize
        data object SetPin : Params()

        @Parcelize
        data object DisablePin : Params()

        @Parcelize
        class MailInfoOverviewFragment(val showMailDiagnose: Boolean) : Params()

        /**
         * Both start values default to null and are passed as they are into
         * CalendarAddFragment.Params.New, so the calendar screen handles a missing start date or
         * time itself.
         */
        @Parcelize
        class NewEvent(
            val startValiDate: Int? = null,
            val startMinutes: Int? = null,
            val tagEventAsExam: Boolean = false,
        ) : Params()

        @Parcelize
        class EditEvent(val rootCalendarEventId: String, val eventStartValiDate: Int, val eventEndValiDate: Int) :
            Params()

        @Parcelize
        class DuplicateEvent(
            val rootCalendarEventId: String, val eventStartValiDate: Int, val eventEndValiDate: Int
        ) : Params()

        @Parcelize
        data object Referral : Params()

        @Parcelize
        data object SmsAuth : Params()

        @Parcelize
        data object SmsForceMigration : Params()

        @Parcelize
        data object BlockingFullscreenDialog : Params()

        @Parcelize
        data object NetworkChangePrompt : Params()

        /**
         * Besides being sent by callers, onCreate builds this variant itself when the intent is an
         * OAuth return, using App.oauthManager.currentOauthUniId.
         */
        @Parcelize
        class UniOAuth(val uniId: String) : Params()

        @Parcelize
        class EditWikiMessage(val messageId: String) : Params()

        @Parcelize
        class MailConnectionDiagnose(val mailAccountId: String) : Params()

        @Parcelize
        data object TodoLists : Params()

        @Parcelize
        class TodoTasks(val listId: String, val isTemporaryClientSideList: Boolean = false) : Params()

        /**
         * A null cardId is passed through to StudentCardsOverviewFragment.Params unchanged.
         */
        @Parcelize
        class StudentCards(val cardId: String? = null) : Params()

        /**
         * Wraps the fragment's own Params, which onCreate hands over as the "params" argument
         * without converting it.
         */
        @Parcelize
        class MailWrite(val params: MailWriteFragment.Params) : Params()

        @Parcelize
        data object AppMigration : Params()

        @Parcelize
        data object EnableOrUpdateWebView : Params()

        @Parcelize
        class EditMailDescriptor(val params: EditMailDescriptorFragment.Params) : Params()

        @Parcelize
        data object NewGrade : Params()

        @Parcelize
        class EditGrade(val examResultId: String) : Params()

        @Parcelize
        class QrCodeScanner(
            val navigationSource: QrScanningFragment.NavigationSource,
        ) : Params()

        @Parcelize
        data object OneTimePasswordAuthenticator : Params()

        @Parcelize
        class OneTimePasswordAuthenticatorExportAccount(val otpAuthenticatorAccountId: String) : Params()
    }

    /**
     * Assigned near the start of onCreate, before the savedInstanceState check, so it is set on
     * fresh starts and on recreation alike. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var params: Params

    /**
     * Makes the included toolbar visible and builds a StandardToolbar from the fragment's title(),
     * the optional iconRight() and iconLeftAction() as the close action. When iconRight() returns
     * null, the icon, description, colour and padding are all passed as null.
     */
    private fun showToolbar(fragment: HomeFragment<*>) {
        binding.toolbar.toolbar.apply {
            visible()
            // Show toolbar in fullscreen child fragments
            fragment.iconRight().let { iconRight ->
                StandardToolbar(this@FragmentHostActivity).text(fragment.title()).withIconRight(
                    icon = iconRight?.icon, description = iconRight?.description, color = iconRight?.colorInt, padding = iconRight?.padding
                ) {
                    // Forwards a tap to the fragment's listener; with no icon or no listener it
                    // does nothing.
                    iconRight?.onClickListener?.invoke()
                }.withClose(fragment.iconLeftAction())
            }
        }
    }

    /**
     * Only six fragment types get the toolbar; every other fragment, and null, is ignored. The
     * cast to HomeFragment<*> succeeds only if each listed type extends HomeFragment, and
     * otherwise throws ClassCastException.
     */
    private fun showToolbarIfNeeded(fragment: MbFragment?) {
        if (fragment is MailWriteFragment || fragment is QrScanningFragment || fragment is MailInfoOverviewFragment || fragment is OneTimePasswordAuthenticatorFragment || fragment is OneTimePasswordAuthenticatorExportAccountFragment || fragment is StudentCardsOverviewFragment) {
            // Runs any fragment transactions still queued, so an add requested just before has
            // taken effect before the fragment's title and icons are read.
            supportFragmentManager.executePendingTransactions()
            showToolbar(fragment as HomeFragment<*>)
        }
    }

    /**
     * The base binding activity inflates FragmentHostActivityBinding through this reference, and
     * binding.toolbar and binding.frameLayout come from that layout.
     */
    override val binderInflater: (LayoutInflater) -> FragmentHostActivityBinding = FragmentHostActivityBinding::inflate

    /**
     * Registered as a field initializer, which runs before onCreate; the Activity Result API
     * requires registration before the activity is started. It is public so hosted fragments can
     * launch the photo picker through it.
     */
    val pickMedia: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let {
                // The picker delivers a null uri when the user cancels, and then nothing is
                // decoded. Otherwise runRealm's receiver backs a new OneTimePasswordModel, which
                // decodes the QR code from the image with this activity as context.
                runRealm { OneTimePasswordModel(this).decodeQrCodeFromImageUri(this@FragmentHostActivity, uri) }
            }
        }

    /**
     * On a fresh start this creates and adds the root fragment. On recreation it only restores
     * params and the container id, and lets the FragmentManager bring back the existing fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment: MbBindingFragment<*>

        // Recreate the sign in fragment when returning from an OAuth redirect
        shouldRecreateSignInUniFragment = intent.shouldRecreateSignInUniFragmentAfterOauth()
        // An OAuth return overrides whatever params the intent carries. The !! on
        // currentOauthUniId throws if no OAuth uni id is recorded, and the !! on getMbParams
        // throws if the intent has no Params.
        params = if (shouldRecreateSignInUniFragment) {
            Params.UniOAuth(App.oauthManager.currentOauthUniId!!)
        } else {
            getMbParams(Params::class.java)!!
        }

        // Set before the early return so the container id is known on recreation as well, not only
        // when a new fragment is added.
        fragmentLayoutId = binding.frameLayout.id

        // With saved state, the fragment manager has already restored the previous fragment, so
        // adding a new one would stack a second copy. The toolbar is restored in
        // onRestoreInstanceState instead.
        if (savedInstanceState != null) return

        // Binding the property to a local val lets each branch smart-cast it to its variant, which
        // a mutable lateinit property does not allow.
        when (val params = params) {
            is Params.GoPro -> {
                fragment = ProFragment()
            }
            is Params.AddUni -> {
                // Only the AddUni, SmsAuth and SmsForceMigration branches turn
                // useSelectedColorTheme off, and they do so before the fragment is added.
                useSelectedColorTheme = false
                fragment = SelectCountryFragment().apply {
                    // Every branch that gives its fragment arguments puts them under the key
                    // "params". Some variants, for example GoPro, Referral and the two PIN-less
                    // screens, create their fragment without any arguments.
                    arguments = bundleOf("params" to SelectCountryFragment.Params(params.isCancelable))
                }
            }
            is Params.UniAuth -> {
                fragment = SignInUniFragment().apply {
                    arguments = bundleOf("params" to SignInUniFragment.Params.UniAuth(params.uniId))
                }
            }
            is Params.MailAuth -> {
                fragment = SignInUniFragment().apply {
                    arguments = bundleOf(
                        "params" to SignInUniFragment.Params.MailAuth(params.uniId, mailAccountId = params.mailAccountId)
                    )
                }
            }
            is Params.UniAuthViaMail -> {
                fragment = SignInUniFragment().apply {
                    arguments = bundleOf("params" to SignInUniFragment.Params.UniAuthViaMail(params.uniId))
                }
            }
            is Params.Browser -> {
                fragment = WebFragment().apply {
                    arguments = bundleOf(
                        "params" to WebFragment.Params.Standalone(
                            url = params.url,
                            enableSyncIndicator = params.enableSyncIndicator,
                            shareEnabled = params.shareEnabled,
                            clickSource = params.clickSource,
                            cancelable = params.cancelable
                        )
                    )
                }
            }
            is Params.ParserBrowser -> {
                fragment = WebFragment().apply {
                    arguments = bundleOf(
                        "params" to WebFragment.Params.ParserStandalone(
                            url = params.url,
                            enableSyncIndicator = params.enableSyncIndicator,
                            customJs = params.customJs,
                            htmlContent = params.htmlContent,
                            onFinishedCallbackId = params.onFinishedCallbackId,
                            cancelable = params.cancelable
                        )
                    )
                }
            }
            is Params.AskForPin -> {
                // The three PIN variants share PinFragment and differ only in the Mode they pass:
                // AskForPin, SetNewPin or DisablePin.
                fragment = PinFragment().apply {
                    arguments = bundleOf("params" to PinFragment.Params(PinFragment.Mode.AskForPin))
                }
            }
            is Params.SetPin -> {
                fragment = PinFragment().apply {
                    arguments = bundleOf("params" to PinFragment.Params(PinFragment.Mode.SetNewPin))
                }
            }
            is Params.DisablePin -> {
                fragment = PinFragment().apply {
                    arguments = bundleOf("params" to PinFragment.Params(PinFragment.Mode.DisablePin))
                }
            }
            is Params.NewEvent -> {
                fragment = CalendarAddFragment().apply {
                    arguments = bundleOf(
                        "params" to CalendarAddFragment.Params.New(
                            params.startValiDate, params.startMinutes, params.tagEventAsExam
                        )
                    )
                }
            }
            is Params.EditEvent -> {
                fragment = CalendarAddFragment().apply {
                    arguments = bundleOf(
                        "params" to CalendarAddFragment.Params.Edit(
                            params.rootCalendarEventId, params.eventStartValiDate, params.eventEndValiDate
                        )
                    )
                }
            }
            is Params.DuplicateEvent -> {
                fragment = CalendarAddFragment().apply {
                    arguments = bundleOf(
                        "params" to CalendarAddFragment.Params.Duplicate(
                            params.rootCalendarEventId, params.eventStartValiDate, params.eventEndValiDate
                        )
                    )
                }
            }
            is Params.Referral -> {
                fragment = ReferralRewardFragment()
            }
            is Params.SmsAuth -> {
                useSelectedColorTheme = false
                fragment = SmsInfoFragment()
            }
            is Params.SmsForceMigration -> {
                useSelectedColorTheme = false
                fragment = SmsForceMigrationInfoFragment()
            }
            is Params.NetworkChangePrompt -> {
                fragment = NetworkChangePromptFragment()
            }
            is Params.BlockingFullscreenDialog -> {
                fragment = BlockingFullscreenDialogFragment()
            }
            is Params.UniOAuth -> {
                fragment = SignInUniFragment().apply {
                    arguments = bundleOf("params" to SignInUniFragment.Params.UniOAuth(params.uniId))
                }
            }
            is Params.EditWikiMessage -> {
                fragment = EditWikiMessageFragment().apply {
                    arguments = bundleOf("params" to EditWikiMessageFragment.Params(params.messageId))
                }
            }
            is Params.MailConnectionDiagnose -> {
                fragment = MailConnectionDiagnoseFragment().apply {
                    arguments = bundleOf("params" to MailConnectionDiagnoseFragment.Params(params.mailAccountId))
                }
            }
            is Params.TodoLists -> {
                fragment = TodoListsFragment().apply {
                    arguments = bundleOf("params" to TodoListsFragment.Params.Overview())
                }
            }
            is Params.TodoTasks -> {
                fragment = TodoTasksFragment().apply {
                    arguments = bundleOf(
                        "params" to TodoTasksFragment.Params(
                            listId = params.listId, isTemporaryClientSideList = params.isTemporaryClientSideList
                        )
                    )
                }
            }
            is Params.StudentCards -> {
                fragment = StudentCardsOverviewFragment().apply {
                    arguments = bundleOf(
                        "params" to StudentCardsOverviewFragment.Params(
                            cardId = params.cardId
                        )
                    )
                }
            }
            is Params.MailWrite -> {
                fragment = MailWriteFragment().apply {
                    // The wrapped MailWriteFragment.Params becomes the "params" argument as it is.
                    params.params?.let { arguments = bundleOf("params" to it) }
                }
            }
            is Params.AppMigration -> {
                fragment = MigrationFragment()
            }
            is Params.EnableOrUpdateWebView -> {
                fragment = EnableOrUpdateWebViewFragment()
            }
            is Params.EditMailDescriptor -> {
                fragment = EditMailDescriptorFragment().apply {
                    params.params?.let { arguments = bundleOf("params" to it) }
                }
            }

            is Params.NewGrade -> {
                fragment = GradesAddFragment().apply {
                    // New and EditGrade share GradesAddFragment; the Edit params carry the
                    // examResultId of the grade to change.
                    arguments = bundleOf("params" to GradesAddFragment.Params.New())
                }
            }

            is Params.EditGrade -> {
                fragment = GradesAddFragment().apply {
                    arguments = bundleOf("params" to GradesAddFragment.Params.Edit(params.examResultId))
                }
            }

            is Params.QrCodeScanner -> {
                fragment = QrScanningFragment().apply {
                    arguments = bundleOf(
                        "params" to QrScanningFragment.Params(
                            qrCodeOptions = QrScanningFragment.QrCodeOptions(
                                navigationSource = params.navigationSource
                            )
                        )
                    )
                }
            }

            is Params.OneTimePasswordAuthenticator -> {
                fragment = OneTimePasswordAuthenticatorFragment()
            }

            is Params.OneTimePasswordAuthenticatorExportAccount -> {
                fragment = OneTimePasswordAuthenticatorExportAccountFragment().apply {
                    arguments = bundleOf(
                        "params" to OneTimePasswordAuthenticatorExportAccountFragment.Params(otpAuthenticatorAccountId = params.otpAuthenticatorAccountId)
                    )
                }
            }
            is Params.MailInfoOverviewFragment -> {
                fragment = MailInfoOverviewFragment().apply {
                    arguments = bundleOf(
                        "params" to MailInfoOverviewFragment.Params(
                            showMailDiagnose = params.showMailDiagnose
                        )
                    )
                }
            }
        }
        // Added without a back stack entry, so backStackEntryCount stays 0 while only this root
        // fragment is shown; onBackPressed depends on that.
        addFragment(fragment, addToBackStack = false)
        // For a fresh start, the toolbar is set up here right after the add.
        showToolbarIfNeeded(fragment)
    }

    /**
     * Runs only on recreation, after onCreate returned early, so the restored fragment gets its
     * toolbar again. The first fragment of the manager is taken as the host's fragment; with no
     * fragments it is null and no toolbar is shown. The cast throws if that fragment is not an
     * MbFragment.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragment = supportFragmentManager.fragments.firstOrNull() as MbFragment?
        showToolbarIfNeeded(fragment)
    }

    /**
     * Older request-code path for the same QR import as pickMedia. It decodes only when the result
     * is RESULT_OK and the request code is IMPORT_QR_CODE_FROM_IMAGE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Image with a QR code was picked
        if (resultCode == Activity.RESULT_OK &&
            requestCode == OneTimePasswordAuthenticatorFragment.IMPORT_QR_CODE_FROM_IMAGE) {
            // With no data in the result intent this returns at once, which also skips
            // super.onActivityResult below.
            val uri = intent?.data ?: return
            runRealm { OneTimePasswordModel(this).decodeQrCodeFromImageUri(this@FragmentHostActivity, uri) }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Nothing has to change here when the app lock is released.
     */
    override fun onAppLockUnlocked() = Unit

    /**
     * When an app lock unlock is requested, this activity finishes rather than staying open.
     */
    override fun onAppLockUnlockRequest() {
        finish()
    }

    /**
     * Finishes with the shared-element exit transition when the back stack is empty and the root
     * fragment is none of WebFragment, CalendarAddFragment, BlockingFullscreenDialogFragment or
     * MailWriteFragment. For those four, and whenever the back stack has entries, the default
     * handling runs, and callbacks registered by fragments get the event. For example, a root
     * SignInUniFragment finishes at once, while a root WebFragment goes to super.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount <= 0 && supportFragmentManager.fragments.firstOrNull() !is WebFragment && supportFragmentManager.fragments.firstOrNull() !is CalendarAddFragment && supportFragmentManager.fragments.firstOrNull() !is BlockingFullscreenDialogFragment && supportFragmentManager.fragments.firstOrNull() !is MailWriteFragment) {
            ActivityCompat.finishAfterTransition(this)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only forwards to the inherited implementation; onQueryChange and onSearchViewFocusChanged
     * get their targets from here.
     */
    override fun getSearchableFragments(manager: FragmentManager): List<MbSearchableFragment> {
        return super.getSearchableFragments(manager)
    }

    /**
     * Forwards to the inherited implementation unchanged.
     */
    override fun clearSearchView(): Boolean {
        return super.clearSearchView()
    }

    /**
     * Handles an OAuth redirect that comes back into an activity that already exists, such as an
     * activity with singleTop or singleTask launch mode, where onCreate does not run again.
     */
    override fun onNewIntent(intent: Intent) {
        // Otherwise getIntent() would still return the old intent
        setIntent(intent)

        // Same object as intent after setIntent; the check helper also receives the fragment
        // manager, so it can take the fragments currently shown into account.
        val checkIntent = getIntent()
        // When the check passes, a new SignInUniFragment in UniOAuth mode is added without a back
        // stack entry. The !! throws if no OAuth uni id is recorded.
        // shouldRecreateSignInUniFragment is not updated on this path.
        if (checkIntent.shouldRecreateSignInUniFragmentAfterOauthOnNewIntent(supportFragmentManager)) {
            // Returned from the OAuth redirect -> switch to login fragment
            val fragment = SignInUniFragment().apply {
                arguments = bundleOf(
                    "params" to SignInUniFragment.Params.UniOAuth(App.oauthManager.currentOauthUniId!!)
                )
            }
            addFragment(fragment = fragment, addToBackStack = false)
        }
        super.onNewIntent(intent)
    }

    /**
     * A submit is handled exactly like a text change, so the searchable fragments get the final
     * query through onSearchQuery.
     */
    override fun onQuerySubmit(query: String?) {
        onQueryChange(query)
    }

    /**
     * Sends the query, which may be null, to every searchable fragment; with an empty list nothing
     * happens.
     */
    override fun onQueryChange(query: String?) {
        getSearchableFragments(supportFragmentManager).forEach {
            it.onSearchQuery(query)
        }
    }

    /**
     * Sends the focus change to every searchable fragment, the same way as queries.
     */
    override fun onSearchViewFocusChanged(hasFocus: Boolean) {
        getSearchableFragments(supportFragmentManager).forEach {
            it.onSearchViewFocusChanged(hasFocus)
        }
    }

    /**
     * Set in onCreate from the launching intent, before params is chosen, and true only when that
     * intent was an OAuth return. onNewIntent leaves it unchanged.
     */
    var shouldRecreateSignInUniFragment: Boolean = false
}

package com.selnera.studo.app

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.tabs.TabLayout
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.auth.sms.SmsPhoneNumberFragment
import com.selnera.studo.auth.sms.SmsPinFragment
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.SyncState
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbCheckBox
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import kotlin.concurrent.thread

/**
 * Signs in with the stand-in's demo code through the app's own request and answer check, fetches the
 * uni descriptors as the demo sign-in does, and waits for the demo uni. Returns the backend's user.
 * First the background sync that WorkManager runs at the app's start has run, as it has on a device by
 * the time a user signs in (a later run cancels a sync in progress).
 */
fun signInDemo(): BackendStandIn.User {
    val work = WorkManager.getInstance(App.instance)
    assertTrue(waitFor(20) {
        work.getWorkInfosForUniqueWork("BackgroundSyncTask").get().let { runs -> runs.isNotEmpty() && runs.all { it.state == WorkInfo.State.ENQUEUED && it.nextScheduleTimeMillis > System.currentTimeMillis() } }
    })
    val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
    var verified = false
    thread {
        val response = App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap())
        verified = App.networkDispatcher.verifyResponse(response, url)
        ClientSyncManager.fetchUniDescriptors("get-full-uni-descriptors-for-demo-login", false)
    }.join()
    assertTrue(verified)
    assertTrue(waitFor { runRealm { App.syncManager.hasUnis(this) } })
    return StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!
}

/** Idles the main looper until [done] holds, for at most [seconds]; returns whether it held. */
fun waitFor(seconds: Int = 5, done: () -> Boolean): Boolean {
    repeat(seconds * 20) {
        ShadowLooper.idleMainLooper()
        if (done()) return true
        Thread.sleep(50)
    }
    return done()
}

/** Starts [type] as the app starts it, with its params extra. */
fun <A : Activity> start(type: Class<A>, params: Parcelable? = null): A {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    if (params != null) intent.putExtra(MbActivity.PARAMS, params)
    return Robolectric.buildActivity(type, intent).setup().get().also { ShadowLooper.idleMainLooper() }
}

/** The added fragments of [activity], nested ones included. */
fun visible(activity: FragmentActivity): List<Fragment> {
    fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
    return all(activity.supportFragmentManager.fragments).filter { it.isAdded }
}

/** Opens the home tab of the given type as the user does, by paging to it. */
inline fun <reified F : Fragment> openTab(type: String): Pair<HomeActivity, F> {
    val home = start(HomeActivity::class.java)
    val item = runRealm { where(NavigationItem::class.java).equalTo("type", type).findFirst()!!.let { copyFromRealm(it) } }
    home.setCurrentViewPagerPosition(home.tabPosition(item), delayed = false)
    var fragment: F? = null
    waitFor { fragment = visible(home).filterIsInstance<F>().firstOrNull(); fragment?.view != null }
    return home to fragment!!
}

/** Taps Home's tab titled [title], as the user does. */
fun tapTab(home: HomeActivity, title: String) {
    val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
    tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == title })!!.select()
}

/** The demo sign-in, then the full sync that its sign-in screen starts; waits until the sync has finished. */
fun signInDemoAndSync(): BackendStandIn.User {
    val user = signInDemo()
    App.syncManager.sync(forceFullSync = true, appIsInForeground = true, partial = false)
    val synced = waitFor(30) { App.syncManager.getSyncState() is SyncState.Success }
    assertTrue("sync: ${App.syncManager.getSyncState()}", synced)
    return user
}

/** Picks the item titled [title] in the popup menu shown last, as a tap on it does. */
fun pickPopupItem(title: String) {
    fun listIn(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
    val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
    list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }, 0)
    ShadowLooper.idleMainLooper()
}

/** Opens the side drawer's item named [name], as a tap on it does. */
fun openDrawerItem(home: HomeActivity, name: String) {
    val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
    drawer.setSelectionAtPosition((0 until drawer.adapter.itemCount).first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == name }, true)
    ShadowLooper.idleMainLooper()
}

/** Taps the row at [position] of [list], laid out on a phone-sized screen first. */
fun tapRow(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    ShadowLooper.idleMainLooper()
}

/** The texts of the shown text views under [root], laid out on a phone-sized screen first. */
fun shownTexts(root: View): List<String> {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 4000)
    fun all(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
        else -> emptyList()
    }
    return all(root)
}

/** [root] and every view below it. */
fun views(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/** The texts of the dialog shown last, one a line. */
fun dialogText(): String =
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { views(it) }
        ?.filterIsInstance<TextView>()?.joinToString("\n") { it.text } ?: ""

/**
 * Starts the sign-in screen and taps [button] (sign up or sign in), accepts the server's terms that open
 * first, and waits for the phone number screen, its prefix set to +43. Returns the screen's controller.
 */
fun openPhoneScreen(button: Int): ActivityController<SignInActivity> {
    val controller = Robolectric.buildActivity(SignInActivity::class.java).setup()
    val signIn = controller.get()
    signIn.findViewById<View>(button).performClick()
    assertTrue(waitFor(15) { shadowOf(signIn).peekNextStartedActivityForResult() != null })
    val terms = shadowOf(signIn).nextStartedActivityForResult
    val termsScreen = Robolectric.buildActivity(FragmentHostActivity::class.java, terms.intent).setup().get()
    val boxes = termsScreen.findViewById<ViewGroup>(R.id.checkboxes_holder)
    (0 until boxes.childCount).forEach { (boxes.getChildAt(it) as MbCheckBox).checkBox.performClick() }
    termsScreen.findViewById<View>(R.id.button).performClick()
    shadowOf(signIn).receiveResult(terms.intent, shadowOf(termsScreen).resultCode, null)
    controller.pause().resume()
    assertTrue(waitFor { visible(signIn).any { it is SmsPhoneNumberFragment && it.view != null } })
    ShadowDialog.getLatestDialog()?.dismiss()
    signIn.findViewById<TextView>(R.id.prefix).text = "+43"
    return controller
}

/**
 * Signs a new user up by phone from the sign-in screen, as a new user does: the terms, a new number and
 * the SMS code the backend sent to it. [onCodeScreen] runs on the code screen (with the code) before the code is typed.
 * Returns the sign-in screen's controller, the screen then on the country list.
 */
fun signUpByPhone(onCodeScreen: (SignInActivity, String) -> Unit = { _, _ -> }): ActivityController<SignInActivity> {
    val controller = openPhoneScreen(R.id.signUp)
    val signIn = controller.get()
    val number = "660" + (1000000..9999999).random()
    signIn.findViewById<EditText>(R.id.phoneNumber).setText(number)
    signIn.findViewById<View>(R.id.next).performClick()
    assertTrue(waitFor(15) { visible(signIn).any { it is SmsPinFragment && it.view != null } })
    val code = StandInServers.running.backend.smsCodeFor("+43", number)!!
    onCodeScreen(signIn, code)
    typeSmsCode(signIn, code)
    // the country list, once loaded (as a user sees it)
    assertTrue(waitFor(15) { visible(signIn).any { it is SelectCountryFragment && it.view?.findViewById<View>(R.id.recyclerView)?.isShown == true } })
    return controller
}

/** Types [code] into the SMS code screen; the last digit sends it. */
fun typeSmsCode(activity: Activity, code: String) =
    listOf(R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4).forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(code[i].toString()) }

/** The rows of [list] as shown on a 1080 x 4000 px screen. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Taps the item [id] of the popup menu that [activity] shows last. */
fun clickMenuItem(activity: Activity, id: Int) {
    ShadowLooper.idleMainLooper()
    fun lists(v: View): List<ListView> = (if (v is ListView) listOf(v) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
    val menu = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.flatMap { lists(it) }.last()
    val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }
    menu.performItemClick(menu.adapter.getView(position, null, menu), position, menu.adapter.getItemId(position))
    ShadowLooper.idleMainLooper()
}

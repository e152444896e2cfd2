/*
 * Shows the linked universities in a list and wires the list adapter's remove and add callbacks.
 * Removing a uni first shows a sign-out progress dialog. It then runs a block through runAsync
 * that cancels queued syncs, disconnects and deauthenticates, removes the uni and queues an unlink
 * request. Back on the UI thread it dismisses the dialog and either rewinds to sign-in or starts a
 * full sync. Adding a uni opens FragmentHostActivity with AddUni parameters.
 */
package com.selnera.studo.home.settings.linkedunis

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import org.json.JSONObject

class LinkedUnisFragment: HomeFragment<RecyclerViewBinding>() {
    override val analyticsScreenName = "Linked Unis"
    override fun title(): String = getString(R.string.settings_linkedUnis)

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = LinkedUnisAdapter(this, binding.recyclerView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()
        // Pull-to-refresh is switched off because this list has no refresh action.
        binding.refreshLayout.isEnabled = false

        adapter.onRemove = { uniId ->
            MbLog.info("Remove uni: $uniId")
            val progressDialog = DialogManager.showSignOutProgress(requireContext())

            runAsync {
                // Syncs are cancelled first so that no queued sync runs against the uni that
                // removeUni deletes two steps later.
                App.syncManager.cancelAllSyncsBlocking() // Clear queue.
                App.parserManager.disconnectAndDeauthenticate() // Make sure not to be logged in on any backend.
                App.syncManager.removeUni(uniId)

                // The unlink payload names the uni and this installation, and adds the device
                // name.
                val data = JSONObject()
                    .put("uniId", uniId)
                    .put("installationId", App.settings.installationId)
                    .put("deviceName", MbSysinfo.deviceName)

                // The request is only queued here, and the UI step below runs without waiting for
                // a response.
                App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/auth/unlink/uni", data)

                runOnUiThread {
                    progressDialog.dismiss()

                    // The refresh brings this Realm up to date, so the count below sees the
                    // removal written in the background block.
                    realm.refresh()
                    // If the last linked uni was removed, the count drops from 1 to 0 and the
                    // session goes back to sign-in; otherwise the remaining unis get a forced full
                    // sync.
                    if (realm.where(UniCredentials::class.java).count() == 0L) {
                        App.session.rewindToSignIn(mbActivity)
                    } else {
                        App.syncManager.sync(forceFullSync = true, appIsInForeground = true)
                    }

                    // The mail disk cache is cleared in both branches.
                    MailClient.clearDiskCache()
                }
            }
        }
        // The true flag passed to AddUni is forwarded unchanged to the hosting activity.
        adapter.onAdd = {
            MbLog.info("Adding uni ...")
            val activity = requireActivity()
            val intent = Intent(activity, FragmentHostActivity::class.java)
            intent.putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.AddUni(true))
            activity.startActivity(intent, null)
        }
    }
}

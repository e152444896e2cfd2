/*
 * Shows the details of one mail account: its mailboxes in a list, a route to re-authenticate the
 * account, and a toast when a database rebuild finishes. The account id comes from Params in
 * onCreate. onViewLazilyCreated uses it to query Realm, build the adapter and register a mail sync
 * listener keyed by this fragment. onDestroyView removes that listener again and drops the
 * adapter. The adapter's rebuild callback raises a flag, and the next successful sync state lowers
 * it.
 */
package com.selnera.studo.home.settings.mail.infosDetails

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.toast

class MailInfoDetailFragment : HomeFragment<RecyclerViewBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate
    override val analyticsScreenName = "MailInfosDetails"

    /**
     * Assigned in onCreate, so any use before that throws.
     */
    private lateinit var params: Params
    /**
     * Cleared in onDestroyView so the fragment holds no adapter once its view is gone.
     */
    private var adapter: MailInfoDetailAdapter? = null
    /**
     * Set by the adapter's rebuild callback and cleared by the sync listener.
     */
    private var currentlyRebuildingMailDatabase = false

    override fun iconLeftAction() = { closeFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parameters must be present and carry a non-empty account id, or creation fails.
        params = getMbParams(Params::class.java)!!
        require(params.mailAccountId.isNotEmpty()) { "Params: mailAccountId is missing" }
    }

    /**
     * The listener is removed before the view goes away, using the same key it was added with.
     */
    override fun onDestroyView() {
        App.syncManager.removeMailSyncStateListener(this)
        adapter = null
        super.onDestroyView()
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.refreshLayout.isEnabled = false

        // A descriptor must exist for the account; its uniId is needed for the re-authentication
        // parameters.
        val mailDescriptor = realm.where(MailAccountDescriptor::class.java)
            .equalTo("mailAccountId", params.mailAccountId)
            .findFirst()!!

        // All mailboxes of this account are handed to the adapter as Realm results.
        val mailboxes = realm.where(Mailbox::class.java)
            .equalTo("mailAccountId", params.mailAccountId)
            .findAll()

        adapter = MailInfoDetailAdapter(
            this, params.mailAccountId, mailboxes, binding.recyclerView
        )
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        // The callback only raises the flag; the toast waits for the sync listener.
        adapter!!.mailDatabaseRebuildTriggered = {
            currentlyRebuildingMailDatabase = true
        }
        // Opens FragmentHostActivity with MailAuth parameters built from the descriptor's uniId
        // and this account id.
        adapter!!.resolveInvalidCredentialsTriggered = {
            val activity = mbActivity!!
            val intent = Intent(activity, FragmentHostActivity::class.java)
            intent.putExtra(
                MbActivity.PARAMS,
                FragmentHostActivity.Params.MailAuth(
                    mailDescriptor.uniId,
                    params.mailAccountId
                )
            )
            activity.startActivity(intent, null)
        }

        // For example, a rebuild raises the flag, and the next Success state shows one toast and
        // lowers it. Later Success states then show nothing.
        App.syncManager.addMailSyncStateListener(this, params.mailAccountId) { mailSyncState ->
            MbLog.debug("mailSyncState: $mailSyncState")
            if (mailSyncState == SyncState.Success && currentlyRebuildingMailDatabase) {
                currentlyRebuildingMailDatabase = false
                toast(R.string.mail_rebuild_database_finished)
            }
        }
    }

    /**
     * The title is the account's email address, and a credential row must exist for the id.
     */
    override fun title(): String {
        val mailCredential = realm.where(MailAccountCredential::class.java)
            .equalTo("mailAccountId", params.mailAccountId)
            .findFirst()!!
        return mailCredential.emailAddress
    }

    /**
     * Parcels hold only the account id, and the creator below reads it back as the one string
     * written.
     */
    class Params(
        val mailAccountId: String
    ) : HomeParams() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mailAccountId)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Suppress("unused")
        companion object CREATOR : Parcelable.Creator<Params?> {
            override fun createFromParcel(parcel: Parcel): Params? {
                // A null string in the parcel makes this throw.
                return Params(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Params?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Lists the user's valid mail credentials whose account has an SMTP port set, one row per account,
 * for picking a sending address. refresh, run once from init, fills mailCredentials, which backs
 * getItems and binding. When a row is bound, its address is taken from the stored value, else from
 * MailClient detection, else from a fallback string, and the edit button opens
 * SetMailAddressFragment for that account. Clicking a row sends its account id and shown address
 * to onClickListener.
 */
package com.selnera.studo.home.mail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.gone

internal class SelectMailAddressAdapter(
    val fragment: MbFragment, val recyclerView: RecyclerView
): MbAdapter<MailAccountCredential>() {

    /**
     * View model for one row; uniShortName holds the combined "uni - account" label built in
     * onBindViewHolder.
     */
    class SelectMailAddressItem(
        val mailAccountId: String,
        val showEditIndicator: Boolean,
        val uniShortName: String,
        val mailAddress: String
    )

    val mailCredentials =
        mutableListOf<MailAccountCredential>() // Contains the filtered result items

    var onClickListener: ((mailAccountId: String, mailAddress: String) -> Unit)? = null

    /**
     * Receives the id of every account whose address could not be found when its row was bound,
     * appended on each such bind with no duplicate check.
     */
    var mailAccountIdsFromMailDetectionFails: MutableList<String> = mutableListOf()

    init {
        refresh()
    }

    private inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val addressTextView: TextView = itemView.findViewById<TextView>(R.id.addressTextView)!!
        val uniTextView: TextView = itemView.findViewById<TextView>(R.id.uniTextView)!!

        val editButton: ImageButton = itemView.findViewById<ImageButton>(R.id.editButton)!!

        /**
         * Set by bind and read by the click listener added once in init, so a click always reports
         * the last bound row.
         */
        var mailAccountId: String = ""
        var selectedMailAddress: String = ""

        init {
            itemView.setOnClickListener {
                onClickListener?.invoke(mailAccountId, selectedMailAddress)
            }
        }

        fun bind(item: SelectMailAddressItem) {
            mailAccountId = item.mailAccountId
            addressTextView.text = item.mailAddress
            selectedMailAddress = item.mailAddress
            uniTextView.text = item.uniShortName
            // gone() and VISIBLE are both set explicitly because a recycled holder may still carry
            // the previous row's visibility.
            if (!item.showEditIndicator) {
                editButton.gone()
            } else {
                editButton.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemId(item: MailAccountCredential): String = item.mailAccountId

    override fun getItems(): List<MailAccountCredential> = mailCredentials

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        with(holder as ViewHolder) {
            val mailCredential = mailCredentials[i]
            val uniShortName: String = mailCredential.mailAccountDescriptor.uniDescriptor.shortName
            val mailAccountName: String = mailCredential.mailAccountDescriptor.systemName
            val showEditIndicator: Boolean
            // Stored address wins if it was parsed or is non-empty; the edit indicator then shows
            // only for an address that was not parsed.
            val mailAddress = if (mailCredential.emailAddressParsed || mailCredential.emailAddress.isNotEmpty()) {
                showEditIndicator = !mailCredential.emailAddressParsed
                mailCredential.emailAddress
            } else {
                // Only reached when nothing is stored, so detection runs on every bind of such a
                // row.
                val detectedMailAddress = MailClient.getEmailAddress(mailCredential.mailAccountId)
                if (detectedMailAddress.isNotEmpty()) {
                    showEditIndicator = true
                    detectedMailAddress
                } else {
                    showEditIndicator = false
                    // Neither stored nor detected: show the account's system name in the fallback
                    // string, hide the edit indicator and record the account as a detection
                    // failure.
                    val fallback = fragment.getString(R.string.fallback_mail_address, mailAccountName)
                    mailAccountIdsFromMailDetectionFails.add(mailCredential.mailAccountId)
                    fallback
                }
            }
            // For uni "X" and account "Y" the second line reads "X - Y".
            bind(SelectMailAddressItem(mailCredential.mailAccountId, showEditIndicator, "$uniShortName - $mailAccountName", mailAddress))
            editButton.setOnClickListener {
                val params = SetMailAddressFragment.Params(mailCredential.mailAccountId)
                val targetFragment = fragment.targetFragment
                // Assumes the host activity is an MbActivity; any other activity makes this cast
                // throw.
                val activity = fragment.activity as MbActivity
                // The fragment is built by reflection with its no-argument constructor, and its
                // only input is the Params parcelable under the "params" key.
                val setMailAddressFragment = SetMailAddressFragment::class.java.getDeclaredConstructor().newInstance()
                setMailAddressFragment.arguments = Bundle().apply { putParcelable("params", params) }
                activity.addFragment(
                    setMailAddressFragment,
                    addToBackStack = true,
                    targetFragment = targetFragment,
                    transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                    sharedElements = emptyList()
                )
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.item_select_mail_address, parent, false)
        return ViewHolder(view)
    }

    /**
     * Clears and refills mailCredentials from Realm; it does not notify the adapter.
     */
    protected fun refresh() {
        mailCredentials.clear()

        val mailAccountQuery =
            fragment.realm.where(MailAccountCredential::class.java).equalTo("valid", true)
        val uniQuery = fragment.realm.where(MailAccountDescriptor::class.java)

        // Filter this with properly supported UNIs
        val mailAccountIdsWithCredentials = mailAccountQuery.findAll().map { it.mailAccountId }
        // Keeps only accounts whose descriptor has a non-zero smtpPort, so an account with port 0
        // gets no row.
        val supportedMailAccountIds =
            uniQuery.`in`("mailAccountId", mailAccountIdsWithCredentials.toTypedArray())
                .notEqualTo(
                    "smtpPort",
                    0
                ) // Only allow mail accounts with an SMTP port set
                .findAll().map { uni -> uni.mailAccountId }

        // RealmQuery adds each condition to the same query, so this result keeps the earlier valid
        // == true filter and is further limited to the supported ids.
        val filteredMailCredentials =
            mailAccountQuery.`in`("mailAccountId", supportedMailAccountIds.toTypedArray()).findAll()

        mailCredentials.addAll(filteredMailCredentials)
    }
}

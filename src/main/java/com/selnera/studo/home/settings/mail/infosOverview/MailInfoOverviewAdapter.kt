package com.selnera.studo.home.settings.mail.infosOverview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm

import io.realm.RealmResults
import io.realm.kotlin.where

class MailInfoOverviewAdapter(
    val fragment: MailInfoOverviewFragment,
    private val mailCredentials: RealmResults<MailAccountCredential>,
    val recyclerView: RecyclerView,
    val showMailDiagnoseInfo: Boolean,
) : MbAdapter<Any>() {
    /**
     * Rebuilt in place by refresh; getItems hands out this same list.
     */
    private var items: MutableList<Any> = mutableListOf()

    private var onMailAccountClicked: ((mailAccountId: String) -> Unit)? = null

    /**
     * An empty string means nothing is selected; only an item whose mailAccountId equals this
     * value is marked selected.
     */
    private var selectedItemId: String = ""

    init {
        // Rebuilds the items whenever the observed credentials change.
        mailCredentials.observe(fragment, this, recyclerView, false, { refresh() })

        refresh()
    }

    fun clearSelection() {
        selectedItemId = ""
        refresh()
        // refresh only rebuilds the list, so the adapter must be notified separately.
        notifyDataSetChanged()
    }

    /**
     * Only InfoItem is supported; any other item type throws.
     */
    override fun getItemId(item: Any): String =
        when (item) {
            is MailInfoOverview.InfoItem -> item.mailAccountId + item::class.java.name
            else -> throw IllegalStateException("Unknown item type")
        }

    override fun getItems(): MutableList<Any> = items

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is MailInfoOverviewSingleItemHolder) {
            holder.bind(infoItem = items[position] as MailInfoOverview.InfoItem, onItemClicked = onMailAccountClicked)
        } else if (holder is MailInfoOverviewTextHolder) {
            holder.bind()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.home_mail_info_overview_email_account_item, parent, false)
        return MailInfoOverviewSingleItemHolder(view)
    }

    fun onMailAccountClicked(onMailAccountClicked: (String) -> Unit) {
        this.onMailAccountClicked = onMailAccountClicked
    }

    /**
     * Groups credentials by uniId in first-seen order, so accounts of one uni stay together.
     * Example: A(uni1), B(uni2), C(uni1) gives A, C, B.
     */
    protected fun refresh() {
        items.clear()

        runRealm {
            val mailCredentialsMapped: MutableMap<String, MutableList<MailAccountCredential>> = mutableMapOf()

            mailCredentials.forEach { mailCredential ->
                val uniId = mailCredential.uniId

                val list = mailCredentialsMapped[uniId] ?: mutableListOf()
                list.add(mailCredential)
                mailCredentialsMapped[uniId] = list
            }

            mailCredentialsMapped.forEach { (uniId, list) ->
                val uniName = where<UniDescriptor>().equalTo("uniId", uniId).findFirst()!!.name

                items.addAll(
                    list.map { mailCredential ->
                        MailInfoOverview.InfoItem(
                            uniName = uniName,
                            mailAddress = mailCredential.emailAddress.emptyToNull()
                                ?: MailClient.getEmailAddress(mailAccountId = mailCredential.mailAccountId),
                            mailServer = mailCredential.mailAccountDescriptor.systemName,
                            mailAccountId = mailCredential.mailAccountId,
                            showMailDiagnoseInfo = showMailDiagnoseInfo,
                            selected = selectedItemId == mailCredential.mailAccountId,
                        )
                    },
                )
            }
        }
    }

    /**
     * Replaces any earlier selection, so at most one account is selected.
     */
    fun selectItem(selectedItemId: String) {
        this.selectedItemId = selectedItemId
        refresh()
        notifyDataSetChanged()
    }
}

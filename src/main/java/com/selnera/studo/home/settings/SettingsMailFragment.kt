package com.selnera.studo.home.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsFragmentMailBinding
import com.selnera.studo.db.FaqElementSettingsSection
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.Mailbox
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.settings.mail.infosOverview.MailInfoOverviewFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toast

class SettingsMailFragment : HomeFragment<SettingsSettingsFragmentMailBinding>() {

    override val binderInflater = SettingsSettingsFragmentMailBinding::inflate

    override fun title(): String = getString(R.string.settings_mail_title)


    /**
     * Rows are refreshed on every resume, not just at creation, so they reflect settings and mail
     * accounts changed on other screens.
     */
    override fun onResume() {
        super.onResume()
        updateMarkAllMailsAsReadUi(binding.markAllMailsAsRead.root)
        updateShowSentMailUi(binding.showSentMail.root)
        updateshowSpamMailUi(binding.showSpamMail.root)
        updateShowMailInfosUi(binding.mailInfos.root)
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {

        ///////////////////////////////////////
        // Mark all mails as read
        ///////////////////////////////////////
        binding.markAllMailsAsRead.root.setOnClickListener {
            DialogManager.showMarkAllMailsAsRead(requireContext()) {
                it.context?.toast(R.string.markAllMailsAsRead_success)?.show()
            }
        }


        ///////////////////////////////////////
        // Sent mail
        ///////////////////////////////////////
        binding.showSentMail.root.setOnClickListener {
            // The setting is stored first, then the row is redrawn from it.
            App.settings.showSentMail = !App.settings.showSentMail
            updateShowSentMailUi(binding.showSentMail.root)
        }


        ///////////////////////////////////////
        // Spam mail
        ///////////////////////////////////////
        binding.showSpamMail.root.setOnClickListener {
            App.settings.showSpamMail = !App.settings.showSpamMail
            updateshowSpamMailUi(binding.showSpamMail.root)
        }


        ///////////////////////////////////////
        // Mail infos
        ///////////////////////////////////////
        binding.mailInfos.root.setOnClickListener {
            val params = MailInfoOverviewFragment.Params()
            val fragment = MailInfoOverviewFragment::class.java.getDeclaredConstructor().newInstance()
            // The params reach the new fragment through its arguments
            fragment.arguments = Bundle().apply { putParcelable("params", params) }
            (activity as MbActivity).addFragment(
                fragment = fragment,
                addToBackStack = true,
                transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                sharedElements = emptyList(),
            )
        }


        ///////////////////////////////////////
        // FAQ
        ///////////////////////////////////////
        SettingsOverviewFragment.updateSettingsFaqs(
            this,
            FaqElementSettingsSection.mail,
            binding.mailSettingsLinearLayout
        )

        binding.mailSettingsLinearLayout.applyBottomNavigationBarPadding()
    }


    override val analyticsScreenName get() = "Settings"

    private fun updateMarkAllMailsAsReadUi(view: View) {
        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
        descriptionTextView.text = getString(R.string.settings_mail_markAllMailsAsRead_description)
        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.settings_mail_markAllMailsAsRead_title)
    }

    private fun updateShowMailInfosUi(view: View) {
        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.settings_mail_mailInfoTitle)
        view.findViewById<TextView>(R.id.descriptionTextView).text = getString(R.string.settings_mail_mailInfoDescription)
    }

    private fun updateShowSentMailUi(view: View) {
        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
        val switchCompat = view.findViewById<SwitchCompat>(R.id.v_switch)

        // Title
        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.settings_mail_showSentMail_title)

        // Maps each uniId to whether any mailbox of that uni's credentials is an outbox. For
        // example, uni A with an outbox and uni B without gives {A=true, B=false}.
        val mapSentCredentialsToEnabled = runRealm {
            where(MailAccountCredential::class.java)
                .findAll()
                .groupBy { it.uniId }
                .mapValues { (_, credentials) ->
                    where(Mailbox::class.java)
                        .findAll()
                        .filter { mailBox ->
                            credentials.any { credential ->
                                credential.mailAccountId == mailBox.mailAccountId
                            }
                        }.any { mailBox ->
                            mailBox.outbox
                        }
                }
        }

        // The switch is usable only if at least one uni has an outbox. Otherwise it is shown off
        // and disabled, but App.settings.showSentMail keeps its stored value.
        if (mapSentCredentialsToEnabled.values.any { it }) {
            switchCompat.isChecked = App.settings.showSentMail
            switchCompat.isEnabled = true
        } else {
            switchCompat.isChecked = false
            switchCompat.isEnabled = false
        }

        // One uni without an outbox is enough to show the disabled description. The text names
        // every such uni, so it is built once and the method returns.
        mapSentCredentialsToEnabled.forEach { (_, enabled) ->
            if (!enabled) {
                // Only keys mapped to false are looked up, so the names cover exactly the unis
                // without an outbox.
                val uniNames = runRealm {
                    where(UniDescriptor::class.java)
                        .`in`("uniId", mapSentCredentialsToEnabled.mapNotNull { if (it.value) null else it.key }.toTypedArray())
                        .findAll()
                        .map { it.shortName }
                }
                // Both placeholders get the same list, joined with the localized "and", e.g. "A
                // and B".
                descriptionTextView.text = getString(
                    R.string.settings_mail_showSentMail_description_disabled,
                    uniNames.joinToString(separator = " ${getString(R.string.and)} "),
                    uniNames.joinToString(separator = " ${getString(R.string.and)} "),
                )
                return
            }
        }
        // Reached only when every uni has an outbox, including when there are no credentials at
        // all.
        descriptionTextView.text = getString(R.string.settings_mail_showSentMail_description_enabled)
    }

    /**
     * Unlike sent mail, this switch is never disabled and always shows the stored setting.
     */
    private fun updateshowSpamMailUi(view: View) {
        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.settings_mail_showSpamMail_title)
        view.findViewById<TextView>(R.id.descriptionTextView).text = getString(R.string.settings_mail_showSpamMail_description)
        val switchCompat = view.findViewById<SwitchCompat>(R.id.v_switch)
        switchCompat.isChecked = App.settings.showSpamMail
    }
}

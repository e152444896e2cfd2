/*
 * Fills the migration screen with texts that include the app name. Its single button starts
 * sign-in in sign-up-after-migration mode and then finishes the hosting activity.
 */
package com.selnera.studo.home.migration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnera.studo.R
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.databinding.MbMigrationFragmentBinding
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.binding.MbBindingFragment

/**
 * Shown once the splash screen has wiped the data of an old installation: the user signs up
 * again, starting with the phone number.
 */
class MigrationFragment : MbBindingFragment<MbMigrationFragmentBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> MbMigrationFragmentBinding = MbMigrationFragmentBinding::inflate
    override val analyticsScreenName = "AppMigration"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preventRootViewClickThrough(view)

        binding.title.text = getString(R.string.app_migration_title, MbSysinfo.appName)
        binding.content.text = getString(R.string.app_migration_content, MbSysinfo.appName)
        binding.letsGo.setText(R.string.app_migration_lets_go)
        binding.letsGo.setOnClickListener {
            // Without a host activity the tap does nothing.
            val activity = mbActivity ?: return@setOnClickListener
            // SignInActivity receives the SignUpAfterMigration params. Finishing the current
            // activity afterwards removes it from the back stack, so pressing back does not return
            // here.
            activity.startActivity(Intent(activity, SignInActivity::class.java).apply {
                putExtra(MbActivity.PARAMS, SignInActivity.Params.SignUpAfterMigration)
            })
            activity.finish()
        }
    }
}

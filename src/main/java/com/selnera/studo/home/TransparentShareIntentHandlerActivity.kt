package com.selnera.studo.home

import android.content.Intent
import android.os.Bundle
import com.selnera.studo.home.settings.bookmarks.BookmarksOverviewFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.mb.MbActivity

/**
 * Handles being opened by other apps via 'share text' and offers to add the shared text as a bookmark.
 * The activity finishes once the bookmark was added or the dialog was cancelled.
 */
class TransparentShareIntentHandlerActivity : MbActivity() {
    override fun onAppLockUnlockRequest() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent?.action != Intent.ACTION_SEND || intent.type != "text/plain") {
            finish()
            return
        }

        val urlString = intent.getStringExtra(Intent.EXTRA_TEXT) ?: run {
            finish()
            return
        }

        DialogManager.showAddBookmarkDialog(
            this,
            { title, url ->
                BookmarksOverviewFragment.onAddBookmarkPositive(
                    title,
                    url,
                    null,
                    this
                ) {
                    finish()
                }
            },
            null,
            url = urlString,
            onCancel = {
                finish()
            }
        )
    }
}

/*
 * Handles a scanned NFC tag. It shows a blocking wait dialog and asks NfcSessionHandlers for a
 * challenge for the tag. It then starts a scanning session with that challenge, or tells the user
 * the tag is not a tracking tag.
 */
package com.selnera.studo.nfc.util;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selnera.studo.R;
import com.selnera.studo.home.HomeActivity;
import com.selnera.studo.nfc.NfcSessionHandlers;
import com.selnera.studo.util.ThreadingKt;

import kotlin.Unit;

public abstract class NfcDeeplinkHandlerKt {

    static final void scanNfcTag(
            HomeActivity activity,
            String tag
    ) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(ContextCompat.getString(activity, R.string.please_wait));
        // The dialog is made non-cancelable so the user cannot dismiss it before the challenge
        // callback runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        NfcSessionHandlers handlers = new NfcSessionHandlers(activity);

        handlers.fetchChallenge(tag, (challenge) -> {
            // The dialog is dismissed before branching, so it closes whether or not a challenge
            // came back.
            progressDialog.dismiss();

            if (challenge != null) {
                handlers.startNfcSession(tag, challenge, NfcSessionHandlers.SessionType.NfcScanningSession);
            } else {
                // A null challenge means the tag is not a tracking tag, and the toast is posted
                // through runOnUiThread.
                ThreadingKt.runOnUiThread(() -> {
                    Toast.makeText(activity, ContextCompat.getString(activity, R.string.this_no_tracking_nfc_tag), Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                });
            }

            return Unit.INSTANCE;
        });
    }
}

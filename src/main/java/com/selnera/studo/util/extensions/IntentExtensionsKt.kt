package com.selnera.studo.util.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selnera.studo.app.App

/**
 * Starts the activity of this intent; when no app handles it, returns what [onFail] returns (false
 * without it).
 */
fun Intent.tryStartActivity(context: Context, onFail: (() -> Boolean)? = null): Boolean {
    return try {
        // A context outside an activity can only start activities in a new task.
        if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(this)
        true
    } catch (e: ActivityNotFoundException) {
        onFail?.invoke() ?: false
    }
}

/**
 * Starts the activity of this intent for a result to [fragment]; false when no app handles it.
 */
@Suppress("DEPRECATION")
fun Intent.tryStartActivityForResult(fragment: Fragment, requestCode: Int): Boolean {
    return try {
        fragment.startActivityForResult(this, requestCode)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/**
 * Whether this intent brings back the redirect of an OAuth login that was started for a university.
 */
fun Intent.shouldRecreateSignInUniFragmentAfterOauth(): Boolean =
    data != null && App.oauthManager.currentOauthUniId != null

/**
 * As [shouldRecreateSignInUniFragmentAfterOauth], for an intent that reaches a running activity,
 * which can add the fragment only while its state is not saved.
 */
fun Intent.shouldRecreateSignInUniFragmentAfterOauthOnNewIntent(fragmentManager: FragmentManager): Boolean =
    shouldRecreateSignInUniFragmentAfterOauth() && !fragmentManager.isStateSaved

/*
 * Wraps a view tree whose root is a RelativeLayout and gives typed access to an icon, an info text
 * view and a setup button. bind looks up the three children in that order and constructs the
 * binding only when all are present, so the public fields are never null. Both inflate overloads
 * inflate without attaching and then call bind.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

public final class AuthSetupAppLockFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final MbButton setupAppLockButton;

    @NonNull
    public static AuthSetupAppLockFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses a null parent and false, so the returned root is detached.
        return AuthSetupAppLockFragmentBinding.inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static AuthSetupAppLockFragmentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The root is added to parent only after inflation and only when attachToParent is true; a
        // null parent with true fails at addView.
        View root = inflater.inflate(2131558431, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return AuthSetupAppLockFragmentBinding.bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private AuthSetupAppLockFragmentBinding(@NonNull final RelativeLayout rootView, @NonNull final ImageView icon, @NonNull final TextView infoText, @NonNull final MbButton setupAppLockButton) {
        this.rootView = rootView;
        this.icon = icon;
        this.infoText = infoText;
        this.setupAppLockButton = setupAppLockButton;
    }

    @NonNull
    public static AuthSetupAppLockFragmentBinding bind(@NonNull final View rootView) {
        // id is updated before each lookup, so when a lookup returns null, the exception reports
        // that child's resource name. A missing setup button, for instance, names
        // setup_app_lock_button.
        int id = R.id.icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon != null) {
            id = R.id.info_text;
            TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, R.id.info_text);
            if (infoText != null) {
                id = R.id.setup_app_lock_button;
                MbButton setupAppLockButton = (MbButton) ViewBindings.findChildViewById(rootView, R.id.setup_app_lock_button);
                if (setupAppLockButton != null) {
                    // The cast throws ClassCastException if the root is not a RelativeLayout.
                    return new AuthSetupAppLockFragmentBinding((RelativeLayout)rootView, icon, infoText, setupAppLockButton);
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

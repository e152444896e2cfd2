/*
 * Wraps a view tree whose root is a RelativeLayout and gives typed access to four required
 * children: a button, a center layout, an icon and a text view. Both inflate overloads end in
 * bind, which looks up each child by id. It builds the binding only when all four are found, so
 * every public field is non-null once an instance exists.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

public final class AuthAppLockFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MbButton button;

    @NonNull
    public final LinearLayout centerLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    @NonNull
    public static AuthAppLockFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes a null parent and false, so the returned root is not attached to anything.
        return AuthAppLockFragmentBinding.inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static AuthAppLockFragmentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The root is never attached during inflation; it is added to parent afterwards only when
        // attachToParent is true. A true flag with a null parent fails at addView.
        View root = inflater.inflate(2131558429, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return AuthAppLockFragmentBinding.bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private AuthAppLockFragmentBinding(@NonNull final RelativeLayout rootView, @NonNull final MbButton button, @NonNull final LinearLayout centerLayout, @NonNull final ImageView icon, @NonNull final TextView text) {
        this.rootView = rootView;
        this.button = button;
        this.centerLayout = centerLayout;
        this.icon = icon;
        this.text = text;
    }

    @NonNull
    public static AuthAppLockFragmentBinding bind(@NonNull final View rootView) {
        // id always holds the id being sought, so a failed lookup reports the first missing view.
        // For example, if button is found but centerLayout is not, the message ends with
        // centerLayout's resource name.
        int id = R.id.button;
        MbButton button = (MbButton) ViewBindings.findChildViewById(rootView, R.id.button);
        if (button != null) {
            id = R.id.centerLayout;
            LinearLayout centerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.centerLayout);
            if (centerLayout != null) {
                id = R.id.icon;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
                if (icon != null) {
                    id = R.id.text;
                    TextView text = (TextView) ViewBindings.findChildViewById(rootView, R.id.text);
                    if (text != null) {
                        // The cast throws ClassCastException if the given root is not a
                        // RelativeLayout.
                        return new AuthAppLockFragmentBinding((RelativeLayout)rootView, button, centerLayout, icon, text);
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Wraps a view tree whose root is a FrameLayout and gives typed access to a background image, a
 * logo, two buttons and a text view. bind finds each child by id in a fixed order and constructs
 * the binding only if every one is present. The root field is the root view itself, so it always
 * exists. Both inflate overloads inflate without attaching and then delegate to bind.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class AuthAuthOverviewFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backgroundImageView;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final Button signIn;

    @NonNull
    public final TextView signInText;

    @NonNull
    public final Button signUp;

    @NonNull
    public static AuthAuthOverviewFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses a null parent and false, so the inflated root stays detached.
        return AuthAuthOverviewFragmentBinding.inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static AuthAuthOverviewFragmentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflation itself never attaches the view; the root is added to parent afterwards only
        // when attachToParent is true, so passing true with a null parent fails at addView.
        View root = inflater.inflate(2131558430, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return AuthAuthOverviewFragmentBinding.bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private AuthAuthOverviewFragmentBinding(@NonNull final FrameLayout rootView, @NonNull final ImageView backgroundImageView, @NonNull final ImageView logo, @NonNull final FrameLayout root, @NonNull final Button signIn, @NonNull final TextView signInText, @NonNull final Button signUp) {
        this.rootView = rootView;
        this.backgroundImageView = backgroundImageView;
        this.logo = logo;
        this.root = root;
        this.signIn = signIn;
        this.signInText = signInText;
        this.signUp = signUp;
    }

    @NonNull
    public static AuthAuthOverviewFragmentBinding bind(@NonNull final View rootView) {
        // id tracks the id currently being sought, so the exception below names the first view
        // that was not found. For example, a missing signInText produces a message ending in that
        // id's resource name.
        int id = R.id.backgroundImageView;
        ImageView backgroundImageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.backgroundImageView);
        if (backgroundImageView != null) {
            id = R.id.logo;
            ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.logo);
            if (logo != null) {
                // root is the passed view cast to FrameLayout, not a child lookup, so it needs no
                // null check and leaves id unchanged. root and getRoot() refer to the same view.
                FrameLayout root = (FrameLayout)rootView;
                id = R.id.signIn;
                Button signIn = (Button) ViewBindings.findChildViewById(rootView, R.id.signIn);
                if (signIn != null) {
                    id = R.id.signInText;
                    TextView signInText = (TextView) ViewBindings.findChildViewById(rootView, R.id.signInText);
                    if (signInText != null) {
                        id = R.id.signUp;
                        Button signUp = (Button) ViewBindings.findChildViewById(rootView, R.id.signUp);
                        if (signUp != null) {
                            return new AuthAuthOverviewFragmentBinding((FrameLayout)rootView, backgroundImageView, logo, root, signIn, signInText, signUp);
                        }
                    }
                }
            }
        }

        // Reached only when a lookup above returned null. getResourceName converts the tracked id
        // into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

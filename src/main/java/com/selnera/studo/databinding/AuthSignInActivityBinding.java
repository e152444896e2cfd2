/*
 * Binds a layout whose root is a FrameLayout with no required children, so bind performs no child
 * lookups and cannot report a missing view.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class AuthSignInActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public static AuthSignInActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        return AuthSignInActivityBinding.inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static AuthSignInActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(2131558432, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return AuthSignInActivityBinding.bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private AuthSignInActivityBinding(@NonNull final FrameLayout rootView, @NonNull final FrameLayout frameLayout) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
    }

    @NonNull
    public static AuthSignInActivityBinding bind(@NonNull final View rootView) {
        // This check rejects an explicit null root with a NullPointerException whose message is
        // "rootView", before the cast is attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            // A root that is not a FrameLayout fails here with ClassCastException.
            FrameLayout frameLayout = (FrameLayout)rootView;
            // The same FrameLayout fills both fields, so frameLayout and getRoot() return one
            // object.
            return new AuthSignInActivityBinding(frameLayout, frameLayout);
        }
    }
}

/*
 * Holds typed references to the three views of the home_studies_fragment layout under its
 * RelativeLayout root: the TextView emptyView, an MbRecyclerView and a SwipeRefreshLayout. inflate
 * creates the layout and optionally attaches it. bind then looks up each view by ID beneath the
 * root and constructs the binding only if all three exist. Otherwise it throws a
 * NullPointerException naming the first missing ID, in the order emptyView, recyclerView,
 * refreshLayout.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

/**
 * A view-binding class for the layout file: home_studies_fragment.xml
 */
public final class HomeStudiesFragmentBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final TextView emptyView;

    public final MbRecyclerView recyclerView;

    public final SwipeRefreshLayout refreshLayout;

    private HomeStudiesFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView emptyView, @NonNull MbRecyclerView recyclerView,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeStudiesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeStudiesFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout root itself. parent, when
        // given, only supplies layout params. Passing attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.home_studies_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeStudiesFragmentBinding bind(@NonNull View rootView) {
        // Required views are looked up in order; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // Runs only after all three lookups succeed. A rootView that is not a RelativeLayout
            // then fails here with ClassCastException rather than with the missing-ID error.
            return new HomeStudiesFragmentBinding((RelativeLayout) rootView, emptyView, recyclerView,
                    refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

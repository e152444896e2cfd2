/*
 * Binds the home_student_id_row layout: a LinearLayout root holding the TextViews keyTextView and
 * valueTextView. inflate creates the layout and passes its root to bind, which finds both views by
 * ID and throws a NullPointerException naming the first absent one. The overview binding reaches a
 * row by calling bind on an already-inflated view.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

/**
 * A view-binding class for the layout file: home_student_id_row.xml
 */
public final class HomeStudentIdRowBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView keyTextView;

    public final TextView valueTextView;

    private HomeStudentIdRowBinding(@NonNull LinearLayout rootView, @NonNull TextView keyTextView,
            @NonNull TextView valueTextView) {
        this.rootView = rootView;
        this.keyTextView = keyTextView;
        this.valueTextView = valueTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeStudentIdRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeStudentIdRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching happens by hand after inflation, so the inflater returns the row itself, not
        // parent. attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.home_student_id_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeStudentIdRowBinding bind(@NonNull View rootView) {
        // Required views are looked up in order; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.keyTextView;
            TextView keyTextView = ViewBindings.findChildViewById(rootView, id);
            if (keyTextView == null) {
                break missingId;
            }

            id = R.id.valueTextView;
            TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
            if (valueTextView == null) {
                break missingId;
            }

            // The cast fails with ClassCastException when rootView is not a LinearLayout. It runs
            // only after both IDs are found.
            return new HomeStudentIdRowBinding((LinearLayout) rootView, keyTextView, valueTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

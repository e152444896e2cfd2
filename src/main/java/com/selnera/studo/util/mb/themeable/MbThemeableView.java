/*
 * Supplies a view's primary color from the shared MbColorTheme and subscribes it to theme changes.
 * Implementors provide the underlying View and a callback, and the default methods delegate to the
 * static helpers. Those helpers skip the shared theme entirely while a layout editor renders the
 * view. For removal to detach what was added, getColorListener must return the same callback
 * instance each time.
 */
package com.selnera.studo.util.mb.themeable;

import android.view.View;

import androidx.databinding.Observable;

import com.selnera.studo.util.mb.MbActivity;
import com.selnera.studo.util.mb.extensions.IntExtensionKt;
import com.selnera.studo.util.mb.extensions.ViewExtensionKt;

public interface MbThemeableView {
    default int getPrimaryColor() { return DefaultImpls.getPrimaryColor(this); }

    Observable.OnPropertyChangedCallback getColorListener();

    View getView();

    default void addColorListener() { DefaultImpls.addColorListener(this); }

    default void removeColorListener() { DefaultImpls.removeColorListener(this); }

    public abstract class DefaultImpls {
        public static int getPrimaryColor(MbThemeableView view) {
            if (isInflatedAsXmlPreview(view)) {
                return IntExtensionKt.getColor(2131100503);
            } else {
                final MbActivity hostingMbActivity = ViewExtensionKt.getHostingMbActivity(view.getView());
                // Falls back to the fixed color when the view has no hosting MbActivity or that
                // activity does not opt into the selected theme.
                if (hostingMbActivity != null && hostingMbActivity.getUseSelectedColorTheme()) {
                    return MbColorTheme.INSTANCE.getPrimaryColor();
                }
                return IntExtensionKt.getColor(2131100503);
            }
        }

        public static void addColorListener(MbThemeableView view) {
            if (!isInflatedAsXmlPreview(view)) {
                MbColorTheme.INSTANCE.addOnPropertyChangedCallback(view.getColorListener());
            }
        }

        public static void removeColorListener(MbThemeableView view) {
            if (!isInflatedAsXmlPreview(view)) {
                MbColorTheme.INSTANCE.removeOnPropertyChangedCallback(view.getColorListener());
            }
        }

        /**
         * isInEditMode is true only while a design tool renders the view.
         */
        private static boolean isInflatedAsXmlPreview(MbThemeableView view) {
            return view.getView().isInEditMode();
        }
    }
}

// Stand-in for the AXEmojiView library, which is not served here: shows the emoji view in a popup window at the bottom
// of the edit text's window, in place of the soft keyboard.
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

public class AXEmojiPopup {
    private final AXEmojiView emojiView;
    private final PopupWindow window;

    public AXEmojiPopup(AXEmojiView emojiView) {
        this.emojiView = emojiView;
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
                emojiView.getResources().getDisplayMetrics()));
        window = new PopupWindow(emojiView, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show() {
        View anchor = emojiView.getEditText();
        if (anchor == null || isShowing()) return;
        InputMethodManager keyboard =
                (InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        window.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        window.dismiss();
    }

    public void toggle() {
        if (isShowing()) dismiss();
        else show();
    }
}

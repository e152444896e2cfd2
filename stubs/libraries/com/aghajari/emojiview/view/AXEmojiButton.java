// Stand-in for the AXEmojiView library, which is not served here: a plain AppCompatButton; emoji in its text are drawn by the system font.
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class AXEmojiButton extends AppCompatButton {
    public AXEmojiButton(Context context) {
        super(context);
    }

    public AXEmojiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AXEmojiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

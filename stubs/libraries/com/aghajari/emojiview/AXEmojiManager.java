// Stand-in for the AXEmojiView library, which is not served here: holds the installed emoji provider and the theme that
// emoji views are drawn with. Text views show emoji as the system font draws them.
package com.aghajari.emojiview;

import android.content.Context;

import com.aghajari.emojiview.emoji.EmojiProvider;

public final class AXEmojiManager {
    private static EmojiProvider provider;
    private static final AXEmojiTheme theme = new AXEmojiTheme();

    private AXEmojiManager() {
    }

    public static void install(Context context, EmojiProvider emojiProvider) {
        provider = emojiProvider;
    }

    public static EmojiProvider getEmojiProvider() {
        if (provider == null) throw new IllegalStateException("AXEmojiManager.install() was not called");
        return provider;
    }

    public static AXEmojiTheme getEmojiViewTheme() {
        return theme;
    }
}

// Stand-in for the AXEmojiView library, which is not served here: the emoji, by category, taken from the Unicode emoji
// blocks (faces, animals, food, travel, objects), drawn by the system font rather than as images.
package com.aghajari.emojiview.iosprovider;

import android.content.Context;

import com.aghajari.emojiview.emoji.EmojiProvider;

import java.util.ArrayList;
import java.util.List;

public class AXIOSEmojiProvider implements EmojiProvider {
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F}, {0x1F400, 0x1F43F}, {0x1F345, 0x1F37F}, {0x1F680, 0x1F6C5}, {0x1F4A0, 0x1F4FC},
    };

    private final List<List<String>> categories = new ArrayList<>();

    public AXIOSEmojiProvider(Context context) {
        for (int[] range : RANGES) {
            List<String> emoji = new ArrayList<>();
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                if (Character.isDefined(codePoint)) emoji.add(new String(Character.toChars(codePoint)));
            }
            categories.add(emoji);
        }
    }

    @Override
    public List<List<String>> getCategories() {
        return categories;
    }
}

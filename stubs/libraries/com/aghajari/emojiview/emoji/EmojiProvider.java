// Stand-in for the AXEmojiView library, which is not served here: the emoji an emoji view offers.
package com.aghajari.emojiview.emoji;

import java.util.List;

public interface EmojiProvider {
    /** The emoji of each category, in order; a category's first emoji stands for it on its tab. */
    List<List<String>> getCategories();
}

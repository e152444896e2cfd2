// Stand-in for the AXEmojiView library, which is not served here: the colours of an emoji view.
package com.aghajari.emojiview;

import android.graphics.Color;

public final class AXEmojiTheme {
    private int selectionColor = 0xff4285f4;
    private int selectedColor = 0xff4285f4;
    private int defaultColor = Color.GRAY;
    private int dividerColor = Color.LTGRAY;
    private int backgroundColor = Color.WHITE;
    private int categoryColor = Color.WHITE;
    private int footerBackgroundColor = Color.WHITE;

    public int getSelectionColor() { return selectionColor; }
    public void setSelectionColor(int color) { selectionColor = color; }
    public int getSelectedColor() { return selectedColor; }
    public void setSelectedColor(int color) { selectedColor = color; }
    public int getDefaultColor() { return defaultColor; }
    public void setDefaultColor(int color) { defaultColor = color; }
    public int getDividerColor() { return dividerColor; }
    public void setDividerColor(int color) { dividerColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getCategoryColor() { return categoryColor; }
    public void setCategoryColor(int color) { categoryColor = color; }
    public int getFooterBackgroundColor() { return footerBackgroundColor; }
    public void setFooterBackgroundColor(int color) { footerBackgroundColor = color; }
}

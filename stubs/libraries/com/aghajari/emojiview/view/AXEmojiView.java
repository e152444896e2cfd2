// Stand-in for the AXEmojiView library, which is not served here: a tab for each category of the installed provider
// above a grid of its emoji, and a footer with a backspace key; a tapped emoji goes into the edit text
// at its selection.
package com.aghajari.emojiview.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.AXEmojiTheme;

import java.util.ArrayList;
import java.util.List;

public class AXEmojiView extends LinearLayout {
    private final AXEmojiTheme theme = AXEmojiManager.getEmojiViewTheme();
    private final List<List<String>> categories = AXEmojiManager.getEmojiProvider().getCategories();
    private final List<TextView> tabs = new ArrayList<>();
    private final GridView grid;
    private List<String> shown;
    private EditText editText;

    public AXEmojiView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.getBackgroundColor());
        int cell = dp(44);
        shown = categories.get(0);

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(theme.getCategoryColor());
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            TextView tab = cell(categories.get(i).get(0));
            tab.setOnClickListener(v -> select(index));
            tabs.add(tab);
            tabBar.addView(tab, new LayoutParams(0, cell, 1f));
        }
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, cell));

        View divider = new View(context);
        divider.setBackgroundColor(theme.getDividerColor());
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        grid = new GridView(context);
        grid.setColumnWidth(cell);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public String getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : cell("");
                view.setText(getItem(position));
                view.setLayoutParams(new GridView.LayoutParams(cell, cell));
                return view;
            }
        });
        // A tap inserts the emoji exactly as listed; this stub offers no skin-tone variants on a
        // long press and keeps no recently used emoji, whereas the library has both.
        grid.setOnItemClickListener((parent, view, position, id) -> input(shown.get(position)));
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.END);
        footer.setBackgroundColor(theme.getFooterBackgroundColor());
        TextView backspace = cell("\u232B");
        backspace.setTextColor(theme.getDefaultColor());
        backspace.setOnClickListener(v -> {
            if (editText != null) editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        });
        footer.addView(backspace, new LayoutParams(cell, cell));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, cell));

        select(0);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        view.setText(text);
        return view;
    }

    private void select(int index) {
        shown = categories.get(index);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == index;
            tab.setTextColor(selected ? theme.getSelectedColor() : theme.getDefaultColor());
            tab.setBackgroundColor(selected
                    ? (theme.getSelectionColor() & 0x00ffffff) | 0x40000000 : Color.TRANSPARENT);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    private void input(String emoji) {
        if (editText == null) return;
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, emoji);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}

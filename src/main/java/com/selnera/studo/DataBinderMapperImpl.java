/*
 * Maps layout ids to generated data-binding classes for seven layouts, and also maps view tags
 * back to layout ids and binding-variable ids to names. getDataBinder first turns a layout id into
 * a local index from 1 to 7 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the view's tag
 * is the exact string expected for that layout before it builds the matching binding. getLayoutId
 * uses InnerLayoutIdLookup, which keys those same tag strings to the same layout ids, so the two
 * tables must stay in step. collectDependencies names the base adapters mapper as the only other
 * mapper.
 */
package com.selnera.studo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.databinding.ChatChannelOverviewItemBindingImpl;
import com.selnera.studo.databinding.HomeGradesItemAdditionalInfoBindingImpl;
import com.selnera.studo.databinding.HomeHomeActivityBindingImpl;
import com.selnera.studo.databinding.HomeStudiesAddBindingImpl;
import com.selnera.studo.databinding.HomeWebFragmentBindingImpl;
import com.selnera.studo.databinding.SettingsSettingsFragmentHeaderItemBindingImpl;
import com.selnera.studo.databinding.SettingsSettingsLinkedUnisAddItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key, and
     * getDataBinder reads 0 as a layout it does not handle. Each value must equal the one stored
     * for its layout in the static block below.
     */
    private static final int LAYOUT_CHATCHANNELOVERVIEWITEM = 1;
    private static final int LAYOUT_HOMEGRADESITEMADDITIONALINFO = 2;
    private static final int LAYOUT_HOMEHOMEACTIVITY = 3;
    private static final int LAYOUT_HOMESTUDIESADD = 4;
    private static final int LAYOUT_HOMEWEBFRAGMENT = 5;
    private static final int LAYOUT_SETTINGSSETTINGSFRAGMENTHEADERITEM = 6;
    private static final int LAYOUT_SETTINGSSETTINGSLINKEDUNISADDITEM = 7;
    /**
     * The capacity of 7 matches the seven layouts registered below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_channel_overview_item, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_grades_item_additional_info, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_home_activity, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_studies_add, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_web_fragment, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_settings_fragment_header_item, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_settings_linked_unis_add_item, 7);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id that is not in the table yields 0 and falls through to the null return. For
        // example, R.layout.home_studies_add yields 4, which selects the LAYOUT_HOMESTUDIESADD
        // case.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A missing tag is rejected before any case is chosen, whatever the layout.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_CHATCHANNELOVERVIEWITEM: {
                    // Calling equals on the literal lets a tag of any type be compared. Any value
                    // other than this exact string throws below, with the received tag in the
                    // message.
                    if ("layout/chat__channel_overview__item_0".equals(tag)) {
                        return new ChatChannelOverviewItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for chat__channel_overview__item is invalid. Received: " + tag);
                }
                case LAYOUT_HOMEGRADESITEMADDITIONALINFO: {
                    if ("layout/home__grades__item_additional_info_0".equals(tag)) {
                        return new HomeGradesItemAdditionalInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home__grades__item_additional_info is invalid. Received: " + tag);
                }
                case LAYOUT_HOMEHOMEACTIVITY: {
                    if ("layout/home__home_activity_0".equals(tag)) {
                        return new HomeHomeActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home__home_activity is invalid. Received: " + tag);
                }
                case LAYOUT_HOMESTUDIESADD: {
                    if ("layout/home__studies_add_0".equals(tag)) {
                        return new HomeStudiesAddBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home__studies_add is invalid. Received: " + tag);
                }
                case LAYOUT_HOMEWEBFRAGMENT: {
                    if ("layout/home__web_fragment_0".equals(tag)) {
                        return new HomeWebFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home__web_fragment is invalid. Received: " + tag);
                }
                case LAYOUT_SETTINGSSETTINGSFRAGMENTHEADERITEM: {
                    if ("layout/settings__settings_fragment_header_item_0".equals(tag)) {
                        return new SettingsSettingsFragmentHeaderItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings__settings_fragment_header_item is invalid. Received: " + tag);
                }
                case LAYOUT_SETTINGSSETTINGSLINKEDUNISADDITEM: {
                    if ("layout/settings__settings_linked_unis__add_item_0".equals(tag)) {
                        return new SettingsSettingsLinkedUnisAddItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings__settings_linked_unis__add_item is invalid. Received: " + tag);
                }
            }
        }
        // This return is reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup or tag check.
        if (views == null || views.length == 0) {
            return null;
        }
        final int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is inspected, and only for layouts in the table, where a
            // null tag throws.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0 without touching the map.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // An unknown tag gives a null Integer, which is mapped to 0 here rather than unboxed.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 7 return null, because SparseArray.get has no entry for them.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // A new base adapters mapper instance is created on every call.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Binding-variable ids 0 to 7 and their names, where id 0 is "_all".
     */
    private abstract static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(8);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "colorTheme");
            sKeys.put(2, "primaryCalendarEventColor");
            sKeys.put(3, "primaryColor");
            sKeys.put(4, "primaryTextColor");
            sKeys.put(5, "secondaryColor");
            sKeys.put(6, "statusBarColor");
            sKeys.put(7, "themeName");
        }
    }

    /**
     * The keys are the exact tag strings that getDataBinder compares against, and the values are
     * the matching layout ids, so getLayoutId inverts that check.
     */
    private abstract static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

        static {
            sKeys.put("layout/chat__channel_overview__item_0", R.layout.chat_channel_overview_item);
            sKeys.put("layout/home__grades__item_additional_info_0", R.layout.home_grades_item_additional_info);
            sKeys.put("layout/home__home_activity_0", R.layout.home_home_activity);
            sKeys.put("layout/home__studies_add_0", R.layout.home_studies_add);
            sKeys.put("layout/home__web_fragment_0", R.layout.home_web_fragment);
            sKeys.put("layout/settings__settings_fragment_header_item_0", R.layout.settings_settings_fragment_header_item);
            sKeys.put("layout/settings__settings_linked_unis__add_item_0", R.layout.settings_settings_linked_unis_add_item);
        }
    }
}

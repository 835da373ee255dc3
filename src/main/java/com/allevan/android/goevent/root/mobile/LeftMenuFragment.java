/*
 * Turns the JSON array stored under the "left_menu" configuration key into MenuEntry objects and
 * shows them in a ListView through MenuAdapter. A tap sends a metrics event and then passes the
 * entry's feature to the selection listener. After the view exists, the design background is
 * applied and its intrinsic width goes to the width listener. onOpen and onClosed tie the
 * fragment's active state to the drawer, so the owning activity must call them as the drawer
 * moves. Both listeners must be set before the view is created if they are to hear the width and
 * the taps.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.ColorNames;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer of MainMobileActivity: the menu of the app's features.
 * <p>
 * The entries come from the configuration value "left_menu" (table AppConfiguration), a JSON
 * array of {"title": text shown, "feature": feature id (see FeatureHelper), "image": optional
 * design image name}. A tap reports the entry's feature to the OnLeftMenuFeatureSelected listener.
 * The drawer is painted with the design image "leftmenu_background", whose width is reported to
 * the OnLeftMenuWidthComputedListener as the width of the menu.
 */
public class LeftMenuFragment extends GOFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "LeftMenuFragment";

    public static final String CONFIG_LEFT_MENU = "left_menu";

    /**
     * Receives the non-empty feature string of the tapped entry.
     */
    public interface OnLeftMenuFeatureSelected {
        void onLeftMenuFeatureSelected(String feature);
    }

    /**
     * Called once per view creation, and only when the background image exists.
     */
    public interface OnLeftMenuWidthComputedListener {
        /**
         * @param widthDp the width the menu needs, in pixels
         */
        void onLeftMenuWidthComputed(int widthDp);
    }

    /**
     * An immutable entry. The title defaults to an empty string, the feature is never empty, and
     * imageName is null when the configuration gives no image.
     */
    static class MenuEntry {
        final String title;
        final String feature;
        final String imageName;

        MenuEntry(String title, String feature, String imageName) {
            this.title = title;
            this.feature = feature;
            this.imageName = imageName;
        }
    }

    /**
     * Either listener may be null, and the matching event is then dropped.
     */
    private OnLeftMenuFeatureSelected featureClickListener;
    private OnLeftMenuWidthComputedListener widthComputedListener;
    /**
     * Created in onCreateView; onItemClick reads the tapped entry back from it by position.
     */
    private ArrayAdapter<MenuEntry> adapter;

    public void setOnFeatureClickListener(OnLeftMenuFeatureSelected listener) {
        featureClickListener = listener;
    }

    public void setOnWidthComputedListener(OnLeftMenuWidthComputedListener listener) {
        widthComputedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.left_menu, container);
        ListView listView = (ListView) view.findViewById(R.id.left_menu_list);
        // The configuration is read only here, so a changed menu appears the next time the view is
        // created.
        adapter = new MenuAdapter(getContext(), readEntries(getContext()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Over the app background painted by GOFragment.
        Drawable background = GOImageManager.from(getContext()).getDesignDrawable("leftmenu_background");
        // Without this image the view keeps the background that GOFragment paints, and no width is
        // reported.
        if (background != null) {
            view.setBackground(background);
            if (widthComputedListener != null) {
                // Drawable.getIntrinsicWidth returns -1 for drawables that have no intrinsic size,
                // so the listener can receive -1.
                widthComputedListener.onLeftMenuWidthComputed(background.getIntrinsicWidth());
            }
        }
    }

    /**
     * The menu entries of the configuration, in order; entries without a feature are left out.
     */
    static List<MenuEntry> readEntries(Context context) {
        // The result is never null; callers get an empty list when there is nothing to show.
        List<MenuEntry> entries = new ArrayList<>();
        String json = GOConfigManager.from(context).getString(CONFIG_LEFT_MENU);
        // A missing or empty configuration gives an empty menu without any parsing.
        if (TextUtils.isEmpty(json)) {
            return entries;
        }
        try {
            // A parse error stops the loop but keeps what was read. For example, if element 2 is
            // not an object, entries 0 and 1 stay in the menu.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                String feature = entry.optString("feature", "");
                // An entry with no feature, or an empty one, could not be dispatched, so it is
                // skipped.
                if (feature.isEmpty()) {
                    continue;
                }
                String imageName = entry.optString("image", "");
                // An empty image name becomes null, which MenuAdapter takes as "hide the icon". A
                // missing title shows as an empty string.
                entries.add(new MenuEntry(entry.optString("title", ""), feature, imageName.isEmpty() ? null : imageName));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable " + CONFIG_LEFT_MENU + " configuration", e);
        }
        return entries;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the position maps directly onto the adapter's item.
        MenuEntry entry = adapter.getItem(position);
        GOMetricsManager.from(getContext()).sendEvent("leftmenu", "clic", entry.feature, null);
        if (featureClickListener != null) {
            featureClickListener.onLeftMenuFeatureSelected(entry.feature);
        }
    }

    /**
     * The drawer has opened: the menu is the screen shown.
     */
    public void onOpen() {
        // Marks the menu as the screen being shown, which GOFragment uses for its active state.
        activateFragmentIfInactive();
    }

    /**
     * The drawer has closed.
     */
    public void onClosed() {
        onFragmentInactive();
    }

    @Override
    public String getMetricsViewName() {
        return "/leftmenu";
    }

    private static class MenuAdapter extends ArrayAdapter<MenuEntry> {

        MenuAdapter(Context context, List<MenuEntry> entries) {
            // The layout id only satisfies ArrayAdapter; getView inflates the row itself.
            super(context, R.layout.left_menu_item, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, which is why every field below is set again each time, so
            // old data never stays on screen.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.left_menu_item, parent, false);
            MenuEntry entry = getItem(position);
            GOColorManager colors = GOColorManager.from(getContext());
            // Transparent at rest and tinted only while pressed.
            view.setBackground(colors.getStateListColorDrawable(ColorNames.transparent, ColorNames.leftmenu_item_autocolor_pressed));

            TextView title = (TextView) view.findViewById(R.id.left_menu_item_title);
            title.setText(entry.title);
            title.setTextColor(colors.getColor(ColorNames.text));

            ImageView icon = (ImageView) view.findViewById(R.id.left_menu_item_icon);
            Drawable image = entry.imageName != null ? GOImageManager.from(getContext()).getDesignDrawable(entry.imageName) : null;
            icon.setImageDrawable(image);
            // GONE rather than INVISIBLE, so an entry without an image takes no space for an icon.
            icon.setVisibility(image != null ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}

/*
 * Shows a row or grid of feature buttons in a RecyclerView, with each button's icon, title and tag
 * worked out from a FeatureItem's id, enabled flag and checked flag. Callers build and change the
 * `items` list through chained methods that edit it in place without telling the adapter.
 * updateFeatures then compares the list against a snapshot and refreshes only when an item
 * differs. In preview mode every bind recomputes the margins from the screen width, while album
 * mode uses a fixed pixel width. Clicks on enabled items go to ItemClickListener, and DrawListener
 * hears every onDraw.
 */
package com.jaltatia.ipc.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.tphome.R;

import base.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FeatureController extends RelativeLayout {
    /**
     * Log tag, used when a click is reported.
     */
    public static final String TAG = FeatureController.class.getSimpleName();

    /**
     * Feature ids are matched by equality in getFeatureIcon, getFeatureTitle and getOperandName.
     * They are not contiguous (there is no 5 or 11). An id missing from those switches gets icon
     * 0, an empty title and an empty tag name.
     */
    public static final int FEATURE_SNAPSHOT = 1;
    public static final int FEATURE_RECORD = 2;
    public static final int FEATURE_CLOUD = 3;
    public static final int FEATURE_AUDIO = 4;
    public static final int FEATURE_FISH_ORIGIN = 6;
    public static final int FEATURE_FOUR_SCREEN = 7;
    public static final int FEATURE_PANORAMA_180 = 8;
    public static final int FEATURE_PANORAMA_360 = 9;
    public static final int FEATURE_PANORAMA_STRETCH = 10;
    public static final int FEATURE_CRUISE = 12;
    public static final int FEATURE_COVER = 13;
    public static final int FEATURE_CHART = 14;
    public static final int FEATURE_MANUAL_ALARM = 15;
    public static final int FEATURE_FOCUSING = 16;
    public static final int FEATURE_CYLINDER = 17;
    public static final int FEATURE_PLAYBACK = 18;

    /**
     * These defaults are in dp and are turned into pixels with AppUtils.dp2px when a preview item
     * is bound or laid out.
     */
    private static final int DEFAULT_EDGE_MARGIN = 16;
    private static final int DEFAULT_MIN_SPACING = 10;
    private static final int DEFAULT_MAX_SPACING = 40;
    private static final int DEFAULT_ITEM_WIDTH = 44;
    private static final int DEFAULT_ICON_SIZE = 32;

    /**
     * Chooses both the item layout inflated in onCreateViewHolder and the width rule in
     * onBindViewHolder.
     */
    public static final int LAYOUT_PREVIEW = 1;
    public static final int LAYOUT_ALBUM = 2;

    private FeatureAdapter adapter;
    private Context context;
    private List<FeatureItem> items;
    /**
     * A copy of `items` as of the last updateFeatures, compared field by field to decide whether
     * to refresh the adapter.
     */
    private List<FeatureItem> previousItems;
    /**
     * Only the fish-eye view modes and the cylinder icon have dark and light variants. Every other
     * feature uses its light icon whatever this is set to.
     */
    private boolean darkMode = true;
    /**
     * Written by layoutItems. Index 0 is the edge margin in px and index 1 is half the spacing
     * between items in px.
     */
    private int[] itemMargins;
    private RecyclerView recyclerView;
    private DrawListener drawListener;
    /**
     * Pixel width of an item in album mode, set in init or setGridColumns. It is separate from
     * itemWidthDp, which preview mode uses.
     */
    private int itemWidth;
    private ItemClickListener itemClickListener;
    private int layoutMode = LAYOUT_ALBUM;
    /**
     * A color resource id, resolved with getColor each time an item is bound.
     */
    private int textColor = R.color.text_black_28;
    private int edgeMargin = DEFAULT_EDGE_MARGIN;
    private int minSpacing = DEFAULT_MIN_SPACING;
    private int maxSpacing = DEFAULT_MAX_SPACING;
    private int itemWidthDp = DEFAULT_ITEM_WIDTH;
    private int iconSizeDp = DEFAULT_ICON_SIZE;
    /**
     * Reset to false on every layoutItems call, then set to true when the items do not fit between
     * the edges at the minimum spacing.
     */
    public boolean compact = false;

    public FeatureController setPlaceholder(int itemWidth) {
        return this;
    }

    /**
     * Inner, mutable entry. Setters and the click listener change it in place. The label appears
     * over the icon, while the title comes from the feature id.
     */
    public class FeatureItem {
        public int featureId;
        public String label = "";
        public boolean checked;
        public boolean enabled;

        /**
         * The label stays at its default here. updateFeatures builds its snapshot copies with this
         * constructor, so those copies never carry a label.
         */
        public FeatureItem(int featureId, boolean enabled, boolean checked) {
            this.featureId = featureId;
            this.enabled = enabled;
            this.checked = checked;
        }

        public FeatureItem(int featureId, boolean enabled, boolean checked, String label) {
            this.featureId = featureId;
            this.enabled = enabled;
            this.checked = checked;
            this.label = label;
        }
    }

    public interface DrawListener {
        void onDrawn();
    }

    /**
     * Receives the live entry from `items`, not a copy, so any field the listener changes changes
     * the list itself.
     */
    public interface ItemClickListener {
        void onItemClick(FeatureItem featureItem);
    }

    public FeatureController(Context context) {
        super(context);
        init(context);
    }

    public FeatureController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeatureController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and starts with a horizontal list in album mode. Fields
     * must be ready before any other method runs, since they all assume recyclerView, adapter and
     * items exist.
     */
    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_preview_feature_controller, this, true);
        recyclerView = rootView.findViewById(R.id.preview_feature_controller_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new FeatureAdapter();
        items = new ArrayList<>();
        previousItems = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        itemMargins = new int[2];
        // Fits about four and a third items across the screen. For example, 1080 px / 4.3 gives
        // 251 px.
        itemWidth = (int) (AppUtils.getScreenSize(context)[0] / 4.3);
        // If that width leaves less room around the icon than the minimum margin dimension, it
        // falls back to a third of the screen: 1080 / 3.4 gives 317 px.
        if (itemWidth - getResources().getDimension(R.dimen.feature_controller_icon_width) < getResources().getDimension(R.dimen.feature_controller_icon_min_margin)) {
            itemWidth = (int) (AppUtils.getScreenSize(context)[0] / 3.4);
        }
    }

    /**
     * Swaps in a new LinearLayoutManager, which replaces any grid set by setGridColumns.
     */
    public FeatureController setHorizontal(boolean isHorizontal) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, isHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        recyclerView.requestLayout();
        return this;
    }

    /**
     * Appends enabled, unchecked entries. Duplicate ids are allowed, and nothing is redrawn until
     * updateFeatures.
     */
    public FeatureController addFeatures(int... values) {
        for (int value : values) {
            items.add(new FeatureItem(value, true, false));
        }
        return this;
    }

    /**
     * Like addFeatures, but every added entry gets the same checked flag.
     */
    public FeatureController addFeaturesChecked(boolean checked, int... values) {
        for (int value : values) {
            items.add(new FeatureItem(value, true, checked));
        }
        return this;
    }

    /**
     * previousItems is left alone, so the next updateFeatures spots the new list by a size change
     * or a field difference.
     */
    public FeatureController setFeatures(int... values) {
        items.clear();
        addFeatures(values);
        return this;
    }

    public FeatureController clearFeatures() {
        items.clear();
        return this;
    }

    /**
     * Updates every entry in place. updateFeatures sees the change because it compares enabled.
     */
    public FeatureController setAllEnabled(boolean enabled) {
        for (FeatureItem item : items) {
            item.enabled = enabled;
        }
        return this;
    }

    /**
     * Only the first entry with the id is changed. setFeatureState, by contrast, changes all of
     * them.
     */
    public FeatureController setFeatureChecked(int featureId, boolean checked) {
        for (FeatureItem item : items) {
            if (featureId == item.featureId) {
                item.checked = checked;
                break;
            }
        }
        return this;
    }

    /**
     * Position must be between 0 and the current size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public FeatureController insertFeature(int position, int featureId) {
        items.add(position, new FeatureItem(featureId, true, false));
        return this;
    }

    /**
     * There is no break, so every entry with the id is updated.
     */
    public FeatureController setFeatureState(int featureId, boolean enabled, boolean checked) {
        for (FeatureItem item : items) {
            if (featureId == item.featureId) {
                item.enabled = enabled;
                item.checked = checked;
            }
        }
        return this;
    }

    /**
     * The label is stored by reference, and updateFeatures compares labels by reference, so
     * passing a new String object counts as a change.
     */
    public FeatureController setFeatureStateAndLabel(int featureId, boolean enabled, boolean checked, String label) {
        for (FeatureItem item : items) {
            if (featureId == item.featureId) {
                item.enabled = enabled;
                item.checked = checked;
                item.label = label;
            }
        }
        return this;
    }

    // Any fish-eye view mode matches any other fish-eye view mode.
    public FeatureController replaceFeature(int oldFeature, int newFeature, boolean enabled) {
        // Replaces the first match at the same index, unchecked and with the given enabled flag.
        // For example, with [SNAPSHOT, PANORAMA_360], replaceFeature(FISH_ORIGIN, FOUR_SCREEN,
        // true) matches PANORAMA_360 at 1 and gives [SNAPSHOT, FOUR_SCREEN]. With no match, the
        // list is left as it was.
        int position = -1;
        for (FeatureItem item : items) {
            if (oldFeature == item.featureId || (isFishEye(oldFeature) && isFishEye(item.featureId))) {
                // FeatureItem does not override equals, so indexOf finds this exact object. The
                // break right after remove keeps the for-each loop from iterating a list it has
                // just changed.
                position = items.indexOf(item);
                items.remove(item);
                break;
            }
        }
        if (position != -1) {
            items.add(position, new FeatureItem(newFeature, enabled, false));
        }
        return this;
    }

    /**
     * -1 is treated as "not found" and does nothing. Any other index outside the list makes
     * List.remove throw.
     */
    public FeatureController replaceFeatureAt(int position, int newFeature, boolean enabled) {
        if (position != -1) {
            items.remove(position);
            items.add(position, new FeatureItem(newFeature, enabled, false));
        }
        return this;
    }

    /**
     * Like setFeatureChecked, this stops at the first entry with the id.
     */
    public FeatureController setFeatureEnabled(int featureId, boolean enabled) {
        for (FeatureItem item : items) {
            if (item.featureId == featureId) {
                item.enabled = enabled;
                break;
            }
        }
        return this;
    }

    /**
     * isTrue is the entry's checked flag. Each case picks a disabled resource when enabled is
     * false. Otherwise it picks a checked or unchecked selector, and darkMode decides only for the
     * view-mode cases. An unknown id returns 0.
     */
    private int getFeatureIcon(int featureId, boolean enabled, boolean isTrue) {
        int iconResId = 0;
        switch (featureId) {
            case FEATURE_FISH_ORIGIN:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_origin_image_dark_checked : R.drawable.selector_feature_controller_fish_origin_image_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_origin_image_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_origin_image_light_checked : R.drawable.selector_feature_controller_fish_origin_image_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_origin_image_light_dis;
                    }
                }
                break;
            case FEATURE_FOUR_SCREEN:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_four_screen_dark_checked : R.drawable.selector_feature_controller_fish_four_screen_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_four_screen_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_four_screen_light_checked : R.drawable.selector_feature_controller_fish_four_screen_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_four_screen_light_dis;
                    }
                }
                break;
            case FEATURE_PANORAMA_180:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_180_dark_checked : R.drawable.selector_feature_controller_fish_panorama_180_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_180_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_180_light_checked : R.drawable.selector_feature_controller_fish_panorama_180_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_180_light_dis;
                    }
                }
                break;
            case FEATURE_PANORAMA_360:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_360_dark_checked : R.drawable.selector_feature_controller_fish_panorama_360_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_360_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_360_light_checked : R.drawable.selector_feature_controller_fish_panorama_360_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_360_light_dis;
                    }
                }
                break;
            case FEATURE_PANORAMA_STRETCH:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_stretching_dark_checked : R.drawable.selector_feature_controller_fish_panorama_stretching_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_stretching_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_panorama_stretching_light_checked : R.drawable.selector_feature_controller_fish_panorama_stretching_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_panorama_stretching_light_dis;
                    }
                }
                break;
            // Cruise has only light variants, so darkMode is ignored here.
            case FEATURE_CRUISE:
                if (enabled) {
                    iconResId = isTrue ? R.drawable.selector_feature_controller_fish_cruising_light : R.drawable.selector_feature_controller_fish_cruise_light;
                } else {
                    iconResId = R.drawable.feature_controller_fish_cruise_light_dis;
                }
                break;
            case FEATURE_SNAPSHOT:
                if (enabled) {
                    iconResId = R.drawable.selector_feature_controller_snapshot_light;
                } else {
                    iconResId = R.drawable.feature_controller_snapshot_light_dis;
                }
                break;
            case FEATURE_RECORD:
                if (enabled) {
                    iconResId = isTrue ? R.drawable.selector_feature_controller_recording_light : R.drawable.selector_feature_controller_record_light;
                } else {
                    iconResId = R.drawable.feature_controller_record_light_dis;
                }
                break;
            case FEATURE_CLOUD:
                if (enabled) {
                    iconResId = R.drawable.selector_feature_controller_cloud_light;
                } else {
                    iconResId = R.drawable.feature_controller_cloud_light_dis;
                }
                break;
            // For audio, checked picks between two icon families, and this happens before enabled
            // is checked.
            case FEATURE_AUDIO:
                if (isTrue) {
                    if (enabled) {
                        iconResId = R.drawable.selector_feature_controller_audio_vad_light;
                    } else {
                        iconResId = R.drawable.feature_controller_audio_vad_light_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = R.drawable.selector_feature_controller_audio_half_duplex_light;
                    } else {
                        iconResId = R.drawable.feature_controller_audio_half_duplex_light_dis;
                    }
                }
                break;
            // Cover keeps its on/off state visible even when disabled, because checked also picks
            // the disabled resource.
            case FEATURE_COVER:
                if (enabled) {
                    iconResId = isTrue ? R.drawable.selector_feature_controller_shelter_on_light : R.drawable.selector_feature_controller_shelter_off_light;
                } else {
                    iconResId = isTrue ? R.drawable.feature_controller_shelter_on_light_dis : R.drawable.feature_controller_shelter_off_light_dis;
                }
                break;
            case FEATURE_CHART:
                if (enabled) {
                    iconResId = R.drawable.selector_feature_controller_chart_light;
                } else {
                    iconResId = R.drawable.feature_controller_chart_light_dis;
                }
                break;
            case FEATURE_MANUAL_ALARM:
                if (enabled) {
                    iconResId = isTrue ? R.drawable.selector_feature_controller_alarming_light : R.drawable.selector_feature_controller_alarm_light;
                } else {
                    iconResId = R.drawable.feature_controller_alarm_light_prs;
                }
                break;
            case FEATURE_PLAYBACK:
                if (enabled) {
                    iconResId = R.drawable.feature_controller_goto_playback;
                } else {
                    iconResId = R.drawable.feature_controller_goto_playback_dis;
                }
                break;
            case FEATURE_FOCUSING:
                if (enabled) {
                    iconResId = R.drawable.selector_feature_controller_focusing_light;
                } else {
                    iconResId = R.drawable.feature_controller_focusing_light_dis;
                }
                break;
            case FEATURE_CYLINDER:
                if (darkMode) {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_cylinder_dark_checked : R.drawable.selector_feature_controller_fish_cylinder_dark;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_cylinder_dark_dis;
                    }
                } else {
                    if (enabled) {
                        iconResId = isTrue ? R.drawable.selector_feature_controller_fish_cylinder_light_checked : R.drawable.selector_feature_controller_fish_cylinder_light;
                    } else {
                        iconResId = R.drawable.feature_controller_fish_cylinder_light_dis;
                    }
                }
                break;
        }
        return iconResId;
    }

    /**
     * Only audio and cover read isTrue, to show their on/off or duplex wording. The other ids
     * ignore it, and an unknown id gives "".
     */
    private String getFeatureTitle(int featureId, boolean isTrue) {
        String label = "";
        switch (featureId) {
            case FEATURE_FISH_ORIGIN:
                label = context.getResources().getString(R.string.preview_feature_origin_image);
                break;
            case FEATURE_FOUR_SCREEN:
                label = context.getResources().getString(R.string.preview_feature_four_screen);
                break;
            case FEATURE_PANORAMA_180:
                label = context.getResources().getString(R.string.preview_feature_panorama_180);
                break;
            case FEATURE_PANORAMA_360:
                label = context.getResources().getString(R.string.preview_feature_panorama_360);
                break;
            case FEATURE_PANORAMA_STRETCH:
                label = context.getResources().getString(R.string.preview_feature_panorama_stretching);
                break;
            case FEATURE_CRUISE:
                label = context.getResources().getString(R.string.preview_feature_cruise);
                break;
            case FEATURE_SNAPSHOT:
                label = context.getResources().getString(R.string.preview_feature_snapshot);
                break;
            case FEATURE_RECORD:
                label = context.getResources().getString(R.string.preview_feature_record);
                break;
            case FEATURE_CHART:
                label = context.getResources().getString(R.string.preview_feature_chart);
                break;
            case FEATURE_CLOUD:
                label = context.getResources().getString(R.string.preview_feature_cloud);
                break;
            case FEATURE_CYLINDER:
                label = context.getResources().getString(R.string.preview_feature_cylinder);
                break;
            case FEATURE_AUDIO:
                if (isTrue) {
                    label = context.getResources().getString(R.string.preview_feature_audio_duplex);
                } else {
                    label = context.getResources().getString(R.string.preview_feature_audio_half_duplex);
                }
                break;
            case FEATURE_COVER:
                if (isTrue) {
                    label = context.getResources().getString(R.string.preview_feature_cover_on);
                } else {
                    label = context.getResources().getString(R.string.preview_feature_cover_off);
                }
                break;
            case FEATURE_MANUAL_ALARM:
                label = context.getResources().getString(R.string.preview_feature_manual_alarm);
                break;
            case FEATURE_FOCUSING:
                label = context.getResources().getString(R.string.preview_feature_focusing);
                break;
            case FEATURE_PLAYBACK:
                label = context.getResources().getString(R.string.preview_goto_playback);
                break;
        }
        return label;
    }

    /**
     * Turns the first entry with the id into a child index. getChildAt counts attached child
     * views, so the view matches the entry only while the list starts at its first item. It
     * returns null when the id is absent or no child is at that index.
     */
    public View getFeatureView(int featureId) {
        int position = -1;
        for (FeatureItem item : items) {
            if (item.featureId == featureId) {
                position = items.indexOf(item);
                break;
            }
        }
        return position != -1 ? recyclerView.getChildAt(position) : null;
    }

    /**
     * The listener is called from onDraw; see there.
     */
    public FeatureController setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
        return this;
    }

    public FeatureController setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Read when a holder is inflated and again on every bind. Holders that already exist keep the
     * layout they were inflated with, so call this before the list is first shown.
     */
    public FeatureController setItemLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        return this;
    }

    /**
     * Takes a color resource id, not a color value. updateFeatures does not notice this change, so
     * it shows only when items are bound again.
     */
    public FeatureController setTextColor(@ColorRes int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * These spacing and margin values are in dp and are used only by layoutItems, that is, in
     * preview mode.
     */
    public FeatureController setMaxSpacing(int maxSpacing) {
        this.maxSpacing = maxSpacing;
        return this;
    }

    public FeatureController setMinSpacing(int minSpacing) {
        this.minSpacing = minSpacing;
        return this;
    }

    public FeatureController setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
        return this;
    }

    /**
     * Sets the preview item width in dp. The album pixel width is set through setGridColumns
     * instead.
     */
    public FeatureController setItemWidth(int itemWidth) {
        this.itemWidthDp = itemWidth;
        return this;
    }

    /**
     * Writes the same dp field as setItemWidth.
     */
    public FeatureController setItemWidthValue(int itemWidth) {
        this.itemWidthDp = itemWidth;
        return this;
    }

    /**
     * Position is a child index among attached views, not an adapter position.
     */
    public View getItemView(int position) {
        return recyclerView == null ? null : recyclerView.getChildAt(position);
    }

    /**
     * The item width here is in pixels and applies to album mode. GridLayoutManager with only a
     * span count lays items out vertically, which turns the list into a grid.
     */
    public FeatureController setGridColumns(int colunm, int itemWidth) {
        this.itemWidth = itemWidth;
        recyclerView.setLayoutManager(new GridLayoutManager(context, colunm));
        recyclerView.requestLayout();
        return this;
    }

    /**
     * Orientation 0 is LinearLayoutManager.HORIZONTAL. A GridLayoutManager built by setGridColumns
     * is vertical, so it is skipped. When the list is horizontal, this scrolls to the last item
     * without checking where the list currently is.
     */
    public void scrollToEndIfAtStart() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).getOrientation() == 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * An inner adapter that reads the controller's fields live, so changed settings take effect on
     * the next bind.
     */
    class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen from layoutMode at creation time, so a holder keeps it even if
            // the mode changes later.
            View itemView = LayoutInflater.from(context).inflate(layoutMode == LAYOUT_PREVIEW ? R.layout.listitem_preview_feature_controller : R.layout.listitem_album_feature_controller, parent, false);
            return new FeatureViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FeatureViewHolder holder, final int position) {
            // Two texts are set: the free label over the icon, and the title derived from id and
            // checked.
            holder.onIconText.setText(items.get(position).label);
            holder.titleText.setText(getFeatureTitle(items.get(position).featureId, items.get(position).checked));
            holder.iconImage.setImageResource(getFeatureIcon(items.get(position).featureId, items.get(position).enabled, items.get(position).checked));
            // Greys out the view, but the click handler below checks enabled again itself.
            holder.itemView.setEnabled(items.get(position).enabled);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound `position`, because
                    // items may have moved or been removed since this view was bound.
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the holder's item is gone or waiting for layout. The size
                    // check covers a list shortened before the adapter was told.
                    if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
                        return;
                    }
                    // Clicks are dropped when no listener is set or the entry is disabled.
                    if (itemClickListener != null && items.get(pos).enabled) {
                        Log.d(TAG, "click position " + pos + ": " + getFeatureTitle(items.get(pos).featureId, items.get(pos).checked));
                        itemClickListener.onItemClick(items.get(pos));
                    }
                }
            });

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            switch (layoutMode) {
                case LAYOUT_PREVIEW:
                    // Recomputes itemMargins and `compact` on every bind. Each bind gives the same
                    // result, because it depends only on the count, the screen and the dp
                    // settings.
                    layoutItems(getItemCount());
                    ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) holder.iconImage.getLayoutParams();
                    iconParams.width = AppUtils.dp2px(iconSizeDp, getContext());
                    iconParams.height = AppUtils.dp2px(iconSizeDp, getContext());
                    holder.iconImage.setLayoutParams(iconParams);
                    // First and last items also carry the edge margin.
                    if (position == 0 || position == getItemCount() - 1) {
                        // For example, with margin 48 px, half-spacing 40 px and item 132 px, an
                        // end item is 220 px wide and a middle item is 212 px. Summed, the row is
                        // 2×margin + n×item + (n−1)×spacing. A single item is both first and last
                        // and gets 220 px.
                        params.width = itemMargins[0] + itemMargins[1] + AppUtils.dp2px(itemWidthDp, getContext());
                    } else {
                        params.width = AppUtils.dp2px(itemWidthDp, getContext()) + itemMargins[1] * 2;
                    }
                    break;
                case LAYOUT_ALBUM:
                    // Uses the pixel width from init or setGridColumns. The margins are not
                    // applied.
                    params.width = itemWidth;
                    break;
            }
            holder.itemView.setLayoutParams(params);

            holder.titleText.setTextColor(getResources().getColor(textColor));
            // The tag carries the operand name only for clickable, enabled entries. Clearing it
            // otherwise stops a recycled view from keeping an old name.
            if (itemClickListener != null && items.get(position).enabled) {
                holder.itemView.setTag(getOperandName(items.get(position).featureId));
            } else {
                holder.itemView.setTag(null);
            }
        }

        class FeatureViewHolder extends RecyclerView.ViewHolder {
            TextView onIconText;
            TextView titleText;
            ImageView iconImage;

            public FeatureViewHolder(View convertView) {
                super(convertView);
                onIconText = convertView.findViewById(R.id.preview_feature_controller_on_icon_tv);
                titleText = convertView.findViewById(R.id.preview_feature_controller_item_tv);
                iconImage = convertView.findViewById(R.id.preview_feature_controller_item_iv);
            }
        }
    }

    // Refreshes the list only when an item differs from the last seen state.
    public void updateFeatures() {
        boolean isChanged = false;
        if (previousItems.size() != items.size()) {
            isChanged = true;
            previousItems.clear();
            for (int i = 0; i < items.size(); i++) {
                FeatureItem oldFeature = items.get(i);
                // The copy is made without a label. A later call at the same size therefore sees a
                // difference for every entry whose label is not the default object, copies it, and
                // refreshes once more.
                FeatureItem newFeature = new FeatureItem(oldFeature.featureId, oldFeature.enabled, oldFeature.checked);
                previousItems.add(newFeature);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                FeatureItem featureItem = items.get(i);
                FeatureItem oldFeatureItem = previousItems.get(i);
                // Labels are compared by reference with !=, so the same text in a different String
                // object still counts as changed.
                if (featureItem.featureId != oldFeatureItem.featureId
                        || featureItem.enabled != oldFeatureItem.enabled
                        || featureItem.checked != oldFeatureItem.checked
                        || featureItem.label != oldFeatureItem.label) {
                    isChanged = true;
                    oldFeatureItem.featureId = featureItem.featureId;
                    oldFeatureItem.enabled = featureItem.enabled;
                    oldFeatureItem.checked = featureItem.checked;
                    oldFeatureItem.label = featureItem.label;
                }
            }
        }
        if (isChanged) {
            // Rebinds every visible item. In preview mode this reruns layoutItems once per item.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawListener != null) {
            // Runs after every draw of this layout, not only the first.
            drawListener.onDrawn();
        }
    }

    /**
     * These six ids are the camera view modes. replaceFeature treats any one of them as matching
     * any other.
     */
    public boolean isFishEye(int featureId) {
        return featureId == FEATURE_FISH_ORIGIN
                || featureId == FEATURE_FOUR_SCREEN
                || featureId == FEATURE_PANORAMA_180
                || featureId == FEATURE_PANORAMA_360
                || featureId == FEATURE_PANORAMA_STRETCH
                || featureId == FEATURE_CYLINDER;
    }

    // Computes the edge margin and half of the spacing between preview items.
    private void layoutItems(int count) {
        compact = false;
        // All values are in pixels from here on. For an example, take a 1080 px screen, margin 48,
        // item 132, min 30 and max 120.
        int currentMargin = AppUtils.dp2px(edgeMargin, getContext());
        int itemWidth = AppUtils.dp2px(this.itemWidthDp, getContext());
        int screenWidth = AppUtils.getScreenSize(getContext())[0];

        // With 5 items: available = 1080 − 660 = 420 and spacing = (420 − 96) / 4 = 81. That falls
        // within [30, 120], so the result is margin 48 and half-spacing 40.
        int availableWidth = screenWidth - itemWidth * count;
        // Math.max keeps a single item from dividing by zero. In that case the spacing is all the
        // width left after both margins.
        int spacing = (availableWidth - currentMargin * 2) / Math.max(1, count - 1);

        int minSpacing = AppUtils.dp2px(this.minSpacing, getContext());
        int maxSpacing = AppUtils.dp2px(this.maxSpacing, getContext());
        // With 3 items: available = 684 and spacing = (684 − 96) / 2 = 294, which is over 120.
        // Spacing becomes 120 and margin becomes (684 − 240) / 2 = 222, which centres the row.
        if (spacing > maxSpacing) {
            spacing = maxSpacing;
            currentMargin = (availableWidth - spacing * (count - 1)) / 2;
        } else if (spacing < minSpacing) {
            compact = true;
            // This sizes the spacing so that a whole number of items fit after the left margin,
            // with half an item peeking at the right edge. Continuing the 9-item example:
            // availableSpace = 1080 − 48 − 66 = 966 and availableSpacing = 162. That gives
            // maxCount = 5 and spacing = 193 − 132 = 61.
            int availableSpace = screenWidth - currentMargin - itemWidth / 2;
            int availableSpacing = minSpacing + itemWidth;
            int maxCount = availableSpace / availableSpacing;
            spacing = availableSpace / maxCount - itemWidth;
        }

        itemMargins[0] = currentMargin;
        // Each item takes half the spacing on each side. Integer division drops an odd pixel, so
        // 81 gives 40.
        itemMargins[1] = spacing / 2;
    }

    /**
     * Supplies the view tag for enabled entries. All six view modes share one name, and an unknown
     * id gives "".
     */
    private String getOperandName(int operand) {
        String name = "";
        switch (operand) {
            case FEATURE_AUDIO:
                name = getContext().getString(R.string.operands_voice_chat);
                break;
            case FEATURE_COVER:
                name = getContext().getString(R.string.operands_camera_cover);
                break;
            case FEATURE_CRUISE:
                name = getContext().getString(R.string.operands_cruise);
                break;
            case FEATURE_CHART:
                name = getContext().getString(R.string.operands_chart);
                break;
            case FEATURE_MANUAL_ALARM:
                name = getContext().getString(R.string.operands_manual_alarm);
                break;
            case FEATURE_FOCUSING:
                name = getContext().getString(R.string.operands_focusing);
                break;
            case FEATURE_CLOUD:
                name = getContext().getString(R.string.operands_motor);
                break;
            case FEATURE_FISH_ORIGIN:
            case FEATURE_CYLINDER:
            case FEATURE_FOUR_SCREEN:
            case FEATURE_PANORAMA_180:
            case FEATURE_PANORAMA_360:
            case FEATURE_PANORAMA_STRETCH:
                name = getContext().getString(R.string.operands_switch_view);
                break;
            case FEATURE_SNAPSHOT:
                name = getContext().getString(R.string.operands_screen_shot);
                break;
            case FEATURE_PLAYBACK:
                name = getContext().getString(R.string.operands_videos);
                break;
            case FEATURE_RECORD:
                name = getContext().getString(R.string.operands_record);
                break;
        }
        return name;
    }

    /**
     * This affects only the icons chosen on the next bind. updateFeatures does not compare it, so
     * a refresh has to come from some other change.
     */
    public FeatureController setDarkMode(boolean isDarkMode) {
        this.darkMode = isDarkMode;
        return this;
    }
}

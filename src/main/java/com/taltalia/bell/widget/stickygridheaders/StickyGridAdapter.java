/*
 * Adapts a copy of the caller's MediaItem list to a sticky-header grid: getView builds each cell,
 * getHeaderView each header, and getHeaderId groups cells under the headers. The mode decides
 * whether cells react to taps. toggleSelection, setAllSelected and clear change selectedPaths and
 * redraw through notifyDataSetChanged, and only the first two also report to the listener.
 */
package com.taltalia.bell.widget.stickygridheaders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.godrej.seethru.R;
import com.taltalia.bell.entity.EditMode;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.EventListener;
import app.model.MediaItem;

/**
 * Grid cells of the app's pictures and videos under a header per day. In edit mode a tap toggles
 * the cell; the listener is told the number of selected cells and their paths. That path list is
 * the selection itself, so clearing it clears the selection.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Activity activity;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Kept by path rather than by position, so items that share a path are selected together.
     */
    private final List<String> selectedPaths = new ArrayList<>();
    private EditMode mode;
    private EventListener listener;
    /**
     * Only toggleSelection reads it; false stops edit-mode taps from changing the selection.
     */
    public boolean selectable = true;

    public StickyGridAdapter(Activity activity, List<MediaItem> items, StickyGridHeadersGridView grid, EditMode mode) {
        this.activity = activity;
        this.items.addAll(items);
        this.mode = mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(EventListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int position) {
        if (!selectable || mode != EditMode.Edit) {
            return;
        }
        String path = items.get(position).getPath();
        // remove returns false when the path was absent, so one call both unselects a selected
        // path and tells when to add an unselected one.
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        changed();
    }

    /**
     * allSelected is the state before the tap: false selects every cell, true clears them.
     */
    public void setAllSelected(boolean allSelected) {
        // Example with three items: false leaves three paths and the listener gets 3; true leaves
        // none and it gets 0.
        selectedPaths.clear();
        if (!allSelected) {
            for (MediaItem item : items) {
                selectedPaths.add(item.getPath());
            }
        }
        changed();
    }

    /**
     * Clears the selection.
     */
    public void clear() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    public void release() {
        listener = null;
        items.clear();
    }

    /**
     * Shows these items in place of the current ones.
     */
    public void addAll(List<MediaItem> list) {
        items.clear();
        items.addAll(list);
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onEvent(selectedPaths.size(), selectedPaths);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old state, so every part that depends on the item or the mode
        // is set again below.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_file_grid, parent, false);
        MediaItem item = items.get(position);
        ImageView thumb = view.findViewById(R.id.iv_file_thumb);
        // Center-cropped and downscaled to 240 by 240 pixels, with one drawable shown while
        // loading and on failure.
        Glide.with(activity).load(item.getPath())
                .apply(new RequestOptions().centerCrop().override(240, 240)
                        .placeholder(R.drawable.friends_sends_pictures_no)
                        .error(R.drawable.friends_sends_pictures_no))
                .into(thumb);
        // The play mark shows only for items whose type is 1.
        view.findViewById(R.id.iv_file_play).setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
        // Needs edit mode as well as a selected path, so leaving edit mode hides the marks without
        // clearing the selection.
        view.findViewById(R.id.iv_file_check).setVisibility(
                mode == EditMode.Edit && selectedPaths.contains(item.getPath()) ? View.VISIBLE : View.GONE);
        if (mode == EditMode.Edit) {
            view.setOnClickListener(v -> toggleSelection(position));
        } else {
            view.setOnClickListener(null);
            // setOnClickListener makes the view clickable even with null, so clickable is switched
            // off after it; a clickable cell would keep taps from reaching the grid.
            view.setClickable(false);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions with equal sections get the same header id and share one header.
        return items.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_file_header, parent, false));
        header.setText(items.get(position).getTime());
        return header;
    }
}

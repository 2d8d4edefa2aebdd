/*
 * Shows one drawable resource per entry and marks a single entry through the view's selected
 * state. The selected index is fixed when the adapter is built.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.godrej.seethru.R;

/**
 * One icon per entry; the entry at the given index is shown selected.
 */
public class IconListAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawables;
    /**
     * This is final, so moving the mark needs a new adapter. An index outside 0 to length-1 leaves
     * no entry selected.
     */
    private final int selectedIndex;

    public IconListAdapter(Context context, int[] drawables, int selectedIndex) {
        this.context = context;
        this.drawables = drawables;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Integer getItem(int position) {
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false);
        ImageView icon = view.findViewById(R.id.iv_item_icon);
        icon.setImageResource(drawables[position]);
        // The selected state drives any state-list drawable on the icon. It is set on every bind
        // so recycled views are cleared.
        icon.setSelected(position == selectedIndex);
        return view;
    }
}

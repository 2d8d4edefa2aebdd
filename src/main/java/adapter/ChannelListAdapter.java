/*
 * Lists a fixed array of option texts and shows a tick image on the entry at selectedPosition.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.godrej.seethru.R;

/**
 * Single-choice list of option texts; the entry at selectedPosition is marked.
 */
public class ChannelListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] values;
    /**
     * Callers may write this field directly. The mark moves only when the list is next redrawn,
     * because nothing here calls notifyDataSetChanged.
     */
    public int selectedPosition;

    public ChannelListAdapter(Context context, String[] values, int selectedPosition) {
        this.context = context;
        this.values = values;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public String getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_option, parent, false);
        ((TextView) view.findViewById(R.id.tv_option)).setText(values[position]);
        // The visibility is set on every bind so a recycled view loses an old tick. INVISIBLE
        // keeps the image's space, so the texts stay aligned.
        view.findViewById(R.id.iv_option_selected).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

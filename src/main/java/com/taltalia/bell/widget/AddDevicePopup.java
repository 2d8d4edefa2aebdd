/*
 * Shows a small list popup of icon entries above an anchor view and passes the tapped row index to
 * a listener. The constructor builds the list, sizes the popup from the screen width and estimates
 * its height from the row count. toggle uses that width and height to place the popup. The
 * listener must be set with setItemListener before a row is tapped.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.qvlib.util.ScreenUtil;

import adapter.IconListAdapter;
import app.config.AppConfig;

public class AddDevicePopup extends PopupWindow {

    /**
     * Receives the tapped position. Its onItemSelected is called without a null check, so it has
     * to be set first.
     */
    private OnItemSelectListener itemListener;
    private View contentView;
    private ListView listView;
    private TextView titleView, tipView;
    private int popupWidth;
    /**
     * Estimated height used to place the popup above the anchor, since the real height is only
     * known after showing.
     */
    private int popupHeight;

    /**
     * array holds the entries for IconListAdapter and index is passed through to it. The title and
     * tip views are hidden, so the title text is set but not shown.
     */
    public AddDevicePopup(Context context, String title, int[] array, int index) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.adddev_dialog, null);
        setContentView(contentView);
        contentView.setBackgroundColor(context.getResources().getColor(R.color.black_10_transparent));
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tipView = (TextView) contentView.findViewById(R.id.tv_adddev);
        tipView.setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setVisibility(View.GONE);
        listView = (ListView) contentView.findViewById(R.id.lv_adddev);
        listView.setAdapter(new IconListAdapter(context, array, index));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener is told first and the popup then closes, so each tap closes the
                // popup.
                itemListener.onItemSelected(position);
                dismiss();
            }
        });
        // A transparent selector hides the default row highlight.
        listView.setSelector(android.R.color.transparent);

        int width = ScreenUtil.getScreenWidth(context);

        // The width is a share of the screen width: 1/5 in portrait, 1/8 in landscape. popupWidth is
        // kept for centring.
        if (AppConfig.landscape == 0) {
            popupWidth = width / 5;
            this.setWidth(width / 5);
        } else {
            popupWidth = width / 8;
            this.setWidth(width / 8);
        }
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // With focus, outside touches and a non-null background drawable set, a tap outside the
        // popup closes it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Measuring with 0, 0 (unspecified) gives the content's natural height. This is multiplied
        // by the row count plus 50 px, e.g. 60 px content with 4 entries gives 290.
        contentView.measure(0, 0);
        popupHeight = contentView.getMeasuredHeight() * (array.length) + 50;
    }

    /**
     * Must be called before the first tap, because onItemClick calls this listener directly.
     */
    public void setItemListener(OnItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Shows the popup if hidden and closes it if shown. x centres the popup on the anchor, e.g.
     * anchor at 500, 100 wide, popup 216 wide gives 442; y puts its bottom at the anchor's top, 5
     * px higher in portrait.
     */
    public void toggle(View anchor) {
        if (!this.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (AppConfig.landscape == 0)
                this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + anchor.getWidth() / 2,
                        location[1] - popupHeight - 5);
            else
                this.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + anchor.getWidth() / 2,
                        location[1] - popupHeight);

        } else {
            this.dismiss();
        }
    }




    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface OnItemSelectListener {
        public void onItemSelected(int itemIndex);
    }
}

/*
 * Pages through a list of views built in advance, using each view itself as the page key.
 * instantiateItem adds the view to the container, and destroyItem takes it out again.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over ready-made views, one page each.
 */
public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private final List<T> views;

    /**
     * The context is accepted but not kept.
     */
    public ViewPagerAdapter(Context context, List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent. It must be removed in destroyItem before it can be
        // added again here.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

package android.support.v4.view;

// Stand-in for the support library's ViewPager: shows one page of its adapter at a time (the real
// one keeps the neighbouring pages laid out too, and the device stand-in would print and tap those).

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter adapter;
    private int currentItem;
    private OnPageChangeListener listener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the page at this position and tells the listener.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        adapter.showItem(this, item);
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Page change listener.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}

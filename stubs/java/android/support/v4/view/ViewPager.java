package android.support.v4.view;

// Stand-in for the support library's ViewPager: shows one page of its adapter at a time.

import android.content.Context;
import android.support.v4.app.n;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private n adapter;
    private int currentItem;
    private f listener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(n adapter) {
        this.adapter = adapter;
    }

    public void setOnPageChangeListener(f listener) {
        this.listener = listener;
    }

    /**
     * Shows the page at this position and tells the listener.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        adapter.a(this, item);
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
    public interface f {
        void onPageSelected(int position);
    }
}

package android.support.v4.app;

// Stand-in for the support library's FragmentPagerAdapter: gives the pager one fragment per page.

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * The fragment for the page at this position.
     */
    public abstract Fragment getItem(int position);

    /**
     * The number of pages.
     */
    public abstract int getCount();

    /**
     * Shows the page's fragment in the pager.
     */
    public void showItem(ViewGroup pager, int position) {
        manager.replace(pager, getItem(position));
    }
}

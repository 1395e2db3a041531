package android.support.v4.app;

// Stand-in for the support library's FragmentPagerAdapter: gives the pager one fragment per page.

import android.view.ViewGroup;

public abstract class n {

    private final k manager;

    public n(k manager) {
        this.manager = manager;
    }

    /**
     * The fragment for the page at this position.
     */
    public abstract Fragment a(int position);

    /**
     * The number of pages.
     */
    public abstract int b();

    /**
     * Shows the page's fragment in the pager.
     */
    public void a(ViewGroup pager, int position) {
        manager.a(pager, a(position));
    }
}

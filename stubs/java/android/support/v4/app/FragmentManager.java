package android.support.v4.app;

// Stand-in for the support library's FragmentManager: puts a fragment's view into a container of
// its activity, one fragment per container.

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class FragmentManager {

    private final Activity activity;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the fragment in the container, in place of the one shown there before.
     */
    public void replace(ViewGroup container, Fragment fragment) {
        fragment.activity = activity;
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        container.removeAllViews();
        container.addView(fragment.view);
        fragments.put(container.getId(), fragment);
    }

    /**
     * The fragment shown in the container with this id, or null.
     */
    public Fragment findFragmentById(int containerId) {
        return fragments.get(containerId);
    }
}

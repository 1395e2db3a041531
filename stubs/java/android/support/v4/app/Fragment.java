package android.support.v4.app;

// Stand-in for the support library's Fragment: a page whose view the fragment manager stand-in
// (FragmentManager) creates inside its host activity.

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    Activity activity;
    View view;

    public final Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}

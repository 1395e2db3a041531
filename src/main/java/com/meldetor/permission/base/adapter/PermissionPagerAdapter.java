/*
 * Feeds a fragment pager from a list of permission models: getCount reports the list size, and
 * getItem wraps the model at each index in its own fragment.
 */
package com.meldetor.permission.base.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldetor.permission.base.fragment.PermissionFragment;
import com.meldetor.permission.base.model.PermissionModel;

import java.util.List;

/**
 * Pager adapter that shows one {@link PermissionFragment} per permission.
 */
public class PermissionPagerAdapter extends FragmentPagerAdapter {

    private List<PermissionModel> permissions;

    public PermissionPagerAdapter(FragmentManager manager, List<PermissionModel> permissions) {
        super(manager);
        this.permissions = permissions;
    }

    @Override public android.support.v4.app.Fragment getItem(int position) {
        // The position must lie between 0 and size minus 1, since it indexes the list directly.
        return PermissionFragment.newInstance(permissions.get(position));
    }

    @Override public int getCount() {
        return permissions.size();
    }
}

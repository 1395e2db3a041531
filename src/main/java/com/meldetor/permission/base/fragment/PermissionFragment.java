/*
 * Builds one page of the permission pager from the PermissionModel given to newInstance, and sends
 * its three buttons to the hosting BasePermissionActivity: ask goes through the activity's
 * permissionHelper, next calls skip and previous calls previous. The page keeps no state beyond
 * the model. The activity decides which page is current and calls showExplanation on it after a
 * denial. The host must be a BasePermissionActivity, because onCreateView casts to that type.
 */
package com.meldetor.permission.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.permission.R;
import com.meldetor.permission.base.activity.BasePermissionActivity;
import com.meldetor.permission.base.model.PermissionModel;
import com.meldetor.permission.base.util.ThemeUtils;

/**
 * One page of the permission screen: the model's title, message and image on its background, and
 * a button that asks for the permission.
 */
public class PermissionFragment extends Fragment {

    /**
     * Set by newInstance before the fragment is attached; onCreateView reads the permission and
     * every part of the page's look from it.
     */
    private PermissionModel model;

    public static PermissionFragment newInstance(PermissionModel model) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.model = model;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listeners below can capture it; the cast throws ClassCastException
        // under any other host activity.
        final BasePermissionActivity activity = (BasePermissionActivity) getActivity();
        View view = inflater.inflate(R.layout.permission_page, container, false);
        // Pages without a background colour take the theme's primary colour.
        view.setBackgroundColor(model.getBackground() != 0 ? model.getBackground() : ThemeUtils.getThemePrimaryColor(activity));
        ((ImageView) view.findViewById(R.id.permission_image)).setImageResource(model.getImage());
        ((TextView) view.findViewById(R.id.permission_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.permission_message)).setText(model.getMessage());
        ((TextView) view.findViewById(R.id.permission_explanation)).setText(model.getExplanation());
        // A text colour of 0 means none was set, so the layout's own colours stay; otherwise
        // title, message and explanation all take the same colour.
        if (model.getTextColor() != 0) {
            for (int id : new int[]{R.id.permission_title, R.id.permission_message, R.id.permission_explanation}) {
                ((TextView) view.findViewById(id)).setTextColor(model.getTextColor());
            }
        }
        View ask = view.findViewById(R.id.permission_ask);
        // 0 means no background was set, and the layout's own ask button background stays.
        if (model.getAskBackground() != 0) {
            ask.setBackgroundResource(model.getAskBackground());
        }
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer returns through the activity's onRequestPermissionsResult, which
                // moves to the next page on a grant or shows the current page's explanation on a
                // denial.
                activity.permissionHelper.request(model.getPermission());
            }
        });
        ImageButton next = (ImageButton) view.findViewById(R.id.permission_next);
        next.setImageResource(model.getNextIcon());
        // Pages that cannot be skipped hide the next button, so the user leaves them only by
        // granting the permission or going back.
        next.setVisibility(model.canSkip() ? View.VISIBLE : View.GONE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skip reports the pager's current page as skipped, then shows the next page or
                // finishes after the last one.
                activity.skip();
            }
        });
        ImageButton previous = (ImageButton) view.findViewById(R.id.permission_previous);
        previous.setImageResource(model.getPreviousIcon());
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // previous does nothing on the first page.
                activity.previous();
            }
        });
        return view;
    }

    /**
     * Shows why the permission is needed, after the user denied it.
     */
    public void showExplanation() {
        // The explanation text was already filled in onCreateView; this only makes it visible, so
        // it needs the page's view to exist.
        getView().findViewById(R.id.permission_explanation).setVisibility(View.VISIBLE);
    }
}

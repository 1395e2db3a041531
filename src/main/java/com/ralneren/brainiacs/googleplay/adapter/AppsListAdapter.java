/*
 * Backs a list view with AppsListItem rows; setApps swaps in a whole new list and refreshes the
 * view. The adapter keeps the caller's list object itself, so removals made here change that list
 * too. Each row's remove button sends an ACTION_DELETE intent for the row's package and drops the
 * item from the list at once.
 */
package com.ralneren.brainiacs.googleplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of apps with icon, name and package. The row's uninstall button starts the system
 * uninstall of the app and drops the row.
 */
public class AppsListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setApps is called.
     */
    private List<AppsListItem> apps = new ArrayList<AppsListItem>();

    public AppsListAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<AppsListItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppsListItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal every later row's id shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; icon, texts and the click listener are all set again for the
        // new item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.apps_list_row, parent, false);
        final AppsListItem app = getItem(position);
        ((ImageView) row.findViewById(R.id.iv_appicon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.tv_appname)).setText(app.getLabel());
        ((TextView) row.findViewById(R.id.tv_apppackage)).setText(app.getPackageName());
        row.findViewById(R.id.btn_appremove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI names the app to remove, and the system's uninstall screen
                // handles the rest.
                context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPackageName())));
                // The row goes right away, whatever the outcome of the uninstall screen.
                apps.remove(app);
                notifyDataSetChanged();
            }
        });
        return row;
    }
}

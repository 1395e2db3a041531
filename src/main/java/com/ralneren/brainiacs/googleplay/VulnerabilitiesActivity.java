/*
 * Lists the vulnerability entries for the running SDK level, one row each with name, description
 * and a handled button. The handled flag lives in ScanStatus, keyed by the vulnerability's name,
 * so it outlasts this screen and is read again each time a row is drawn.
 */
package com.ralneren.brainiacs.googleplay;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneren.brainiacs.googleplay.status.ScanStatus;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.ralneren.brainiacs.googleplay.utils.Vulnerability;

import java.util.List;

/**
 * Lists the vulnerabilities that apply to this SDK level. Each one can be marked handled once;
 * the results screen hides its info panel when all of them are.
 */
public class VulnerabilitiesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vulnerabilities);

        // The device's own SDK_INT is passed, so only entries that match this device's level are
        // listed.
        List<Vulnerability> vulnList = AppUtils.readFileEntries(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
        ListView listView = (ListView) findViewById(R.id.lv_vulnerabilities);
        // With an empty list the ListView shows the no-vulnerabilities text in place of rows.
        listView.setEmptyView(findViewById(R.id.tv_novulnerabilities));
        listView.setAdapter(new ArrayAdapter<Vulnerability>(this, R.layout.vulnerability_row, vulnList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; the texts, the button state and the listener are all
                // set again below, so a reused row keeps nothing of its previous item.
                View row = convertView;
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.vulnerability_row, parent, false);
                }
                final Vulnerability vuln = getItem(position);
                ((TextView) row.findViewById(R.id.tv_vulnname)).setText(vuln.getName());
                ((TextView) row.findViewById(R.id.tv_vulndesc)).setText(vuln.getDescription());

                // Read from stored state on every draw rather than held in the row, so a redraw
                // after notifyDataSetChanged shows the new value.
                boolean handled = ScanStatus.isVulnerabilityHandled(VulnerabilitiesActivity.this, vuln.getName());
                Button handledButton = (Button) row.findViewById(R.id.btn_vulnhandled);
                handledButton.setText(handled ? R.string.vulnerability_handled : R.string.vulnerability_mark_handled);
                // Once handled, the button is disabled, so this screen cannot unmark a
                // vulnerability.
                handledButton.setEnabled(!handled);
                handledButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key is the name, so two entries with the same name share one handled
                        // flag.
                        ScanStatus.setVulnerabilityHandled(VulnerabilitiesActivity.this, vuln.getName(), true);
                        // Redraws the rows so this one's button shows the handled text and turns
                        // disabled.
                        notifyDataSetChanged();
                    }
                });
                return row;
            }
        });
    }
}

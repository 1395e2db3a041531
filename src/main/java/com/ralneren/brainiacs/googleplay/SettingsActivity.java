/*
 * Settings screen built from R.xml.preferences whose notification and interval summaries follow
 * the stored values. onCreate sets the first summaries from the default SharedPreferences.
 * onResume registers the activity as a change listener and onPause removes it, so
 * onSharedPreferenceChanged refreshes the summaries only while the screen is in the foreground.
 * Lifecycle metrics are logged at create, pause and resume.
 */
package com.ralneren.brainiacs.googleplay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ralneren.brainiacs.googleplay.metrics.ActivityMetrics;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{


    private void initPreferences() {

    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addPreferencesFromResource(R.xml.preferences);


        ActivityMetrics.logActivityCreated(this);

        initPreferences();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            }

        });

        Preference notificationPref = findPreference("pref_notification");

        // Missing values count as enabled, matching the default used in onSharedPreferenceChanged.
        boolean allowNotification = settings.getBoolean("pref_notification", true);

        if(allowNotification)
        {
            notificationPref.setSummary(getString(R.string.pref_notif_summ_enabled));
        }
        else{

            notificationPref.setSummary(getString(R.string.pref_notif_summ_disabled));

        }

        //Settings item summary
        Preference notificationOption = findPreference("pref_notificationInterval");
        // The summary shows the stored interval text, or an empty summary if none is stored yet.
        notificationOption.setSummary(settings.getString("pref_notificationInterval",""));
    }

    /**
     * Time of the last user interaction, 0 if none yet, sent with the pause metric.
     */
    long lastInteraction = 0;

    @Override
    public void onUserInteraction() {
        lastInteraction = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ActivityMetrics.logActivityPaused(this, lastInteraction);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        ActivityMetrics.logActivityResumed(this);
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only the two summary keys are handled; changes to any other key are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equals("pref_notification"))
        {
            String summary ;

            Preference notificationPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            boolean allowed = sharedPreferences.getBoolean(key, true);
            if(allowed)
            {
                summary = getString(R.string.pref_notif_summ_enabled);
            }
            else
            {
                summary = getString(R.string.pref_notif_summ_disabled);
            }
            notificationPref.setSummary(summary);

        }
        else if(key.equals("pref_notificationInterval"))
        {
            Preference pref = findPreference(key);
            pref.setSummary(sharedPreferences.getString(key,""));
        }
    }
}

/*
 * Each public method builds one event through event and sends it through track; the class keeps no
 * state, so calls can come from any screen in any order. Some events carry one extra attribute:
 * lastInteraction, userAction, completed or a time.
 */
package com.ralneren.brainiacs.googleplay.metrics;

import android.content.Context;

import com.analytics.tracking.events.AnalyticsEvent;
import com.analytics.tracking.events.AnalyticsTracker;

/**
 * The app's usage metrics. Each event is sent through the analytics tracker with the category
 * "metrics", the event as action and the screen's class name as label.
 */
public class ActivityMetrics {

    /**
     * The label is the simple class name of the context passed in: a VulnerabilitiesActivity gives
     * "VulnerabilitiesActivity", while an application context gives the application class's name.
     */
    private static AnalyticsEvent event(Context context, String action) {
        return new AnalyticsEvent().setCategory("metrics").setAction(action)
                .setLabel(context.getClass().getSimpleName());
    }

    private static void track(AnalyticsEvent event) {
        // Fetches the tracker's shared instance on every call; nothing is cached here.
        AnalyticsTracker.getInstance().track(event);
    }

    public static void logActivityCreated(Context context) {
        track(event(context, "created"));
    }

    public static void logActivityResumed(Context context) {
        track(event(context, "resumed"));
    }

    /** lastInteraction is the wall-clock time of the last touch or key event, 0 if none. */
    public static void logActivityPaused(Context context, long lastInteraction) {
        // The value is sent as given, including 0 when there was no interaction.
        track(event(context, "paused").putAttribute("lastInteraction", lastInteraction));
    }

    public static void logActivityOpened(boolean userAction, Context context) {
        track(event(context, "screenOpened").putAttribute("userAction", userAction));
    }

    public static void logButtonClick(boolean userAction, Context context) {
        track(event(context, "buttonClick").putAttribute("userAction", userAction));
    }

    public static void logBackPressed(Context context) {
        track(event(context, "back"));
    }

    public static void logInterstitialRequested(Context context) {
        // The time is the wall clock at the moment of the request, whereas logInterstitialShown
        // takes its time from the caller.
        track(event(context, "interstitialRequested").putAttribute("time", System.currentTimeMillis()));
    }

    public static void logInterstitialClosed(Context context) {
        track(event(context, "interstitialClosed"));
    }

    public static void logInterstitialLeftApplication(Context context) {
        track(event(context, "interstitialLeftApplication"));
    }

    /**
     * The time comes from the caller, not from the clock here.
     */
    public static void logInterstitialShown(long time, Context context) {
        track(event(context, "interstitialShown").putAttribute("time", time));
    }

    public static void logBannerAdClicked(Context context) {
        track(event(context, "bannerClicked"));
    }

    /**
     * Same pattern as the log methods; the completed flag goes along as an attribute.
     */
    public static void trackScanFinished(boolean completed, Context context) {
        track(event(context, "scanFinished").putAttribute("completed", completed));
    }
}

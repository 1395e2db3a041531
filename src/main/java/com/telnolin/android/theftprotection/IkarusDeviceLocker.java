package com.telnolin.android.theftprotection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import com.telnolin.android.internal.utils.ListenerSet;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.preferences.BooleanPreference;
import com.telnolin.android.internal.utils.preferences.Preference;

/**
 * <p>
 * This class keeps a lock activity in front of the device while a lock is
 * requested and notifies {@link LockListener}s once the request is handled
 * after the user is present again.
 * </p>
 * <p>
 * It is also responsible for showing activities in front of a locked device.
 * </p>
 * 
 */

public final class IkarusDeviceLocker {

	/**
	 * alarmPending is only read and cleared under this lock, so the alarm is stopped once per
	 * pending flag.
	 */
	private static final Object lock = new Object();
	private static final ListenerSet<LockListener> listeners = ListenerSet
			.create();

	/**
	 * Read as a fallback in lockDevice and throughout KeepVisibleService, which uses it without a
	 * null check.
	 */
	private static Context appContext;
	private static boolean alarmPending = false;
	/**
	 * Volatile because the service's polling runnable reads it on each poll. While true, the lock
	 * screen is not launched again.
	 */
	private static volatile boolean suppressed = false;

	/**
	 * Activity class that KeepVisibleService launches as the lock screen: the OldPasswordActivity that
	 * started it.
	 */
	private static Class<? extends OldPasswordActivity> lockActivityClass = null;

	private static String qualify(String s) {
		return "com.telnolin.android.theftprotection." + s;
	}

	/**
	 * Persisted so a pending lock request survives a process restart. Defaults to false.
	 */
	private static final BooleanPreference lockRequested = Preference
			.booleanPreference(qualify("USER_WANTS_DEVICE_TO_BE_LOCKED"), false);
	
	/**
	 * <p>
	 * Add a listener to notify you when a lock request has been handled.
	 * Listeners are fired on the _main thread_ of the the application process.
	 * </p>
	 * 
	 * @param listener the listener to be fired
	 * 
	 * @throws NullPointerException
	 *             if listener is null
	 */
	public static void addLockListener(LockListener listener) {

		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}

		listeners.addListener(listener);

	}

	/**
	 * <p>
	 * Handles a pending lock request: stops a running alarm, clears the
	 * request and notifies the {@link LockListener}s.
	 * </p>
	 */
	private static void lockDevice(Context ctx) {

		// A null ctx is allowed and falls back to appContext. If both are null, nothing is done.
		Context context = ctx;
		if (context == null) context = appContext;

		if (context == null) {
			Log.e("Context is null, can not perform actions");
			return;
		}

		// Nothing happens unless a lock is pending, so repeated USER_PRESENT broadcasts are
		// harmless once the request is handled.
		if (lockRequested.getValue(context)) {

			synchronized (lock) {
				// wasRunning also covers an alarm started directly through IkarusAlarm or resumed
				// after boot, not only one flagged here.
				if ((alarmPending)
						|| (AlarmSettings.wasRunning.getValue(context))) {
					IkarusAlarm.stopAlarm(context);
					alarmPending = false;
				}
			}

			// The request has been handled
			lockRequested.setValue(context, false);

			// A maximum time to lock of 0 removes this admin's restriction. The call throws
			// SecurityException if IkarusAdminReceiver is not an active admin, so it is only made
			// for an active one.
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(context, IkarusAdminReceiver.class);
			if (dpm.isAdminActive(admin)) {
				dpm.setMaximumTimeToLock(admin, 0L);
			}

			final Context lockContext = context;
			// Listeners are told only after the request is cleared. An InformationActivity that
			// finishes here therefore does not find the lock still pending.
			listeners
					.notifyListeners(new ListenerSet.ListenerDispatcher<LockListener>() {
						@Override
						protected void doRun(LockListener listener) {
							listener.onDeviceLocked(lockContext);
						}
					});

		}

	}

	/**
	 * <p>
	 * Removes a {@link LockListener} from the list of classes implementing it.
	 * </p>
	 * 
	 * @param listener the listener to be removed
	 * 
	 * @throws NullPointerException
	 *             if listener is null
	 */
	public static void removeLockListener(LockListener listener) {

		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}

		listeners.removeListener(listener);

	}

	/**
	 * <p>
	 * An implementation of {@link BroadcastReceiver} meant to handle user
	 * presence (ACTION_USER_PRESENT) while the screen is on.
	 * </p>
	 * <p>
	 * In order to work properly, this class needs to be registered on the
	 * AndroidManifest.xml in this way:
	 * </p>
	 * 
	 * <pre>
	 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusDeviceLocker$Receiver" &gt;
	 * 	&lt;intent-filter&gt;
	 * 		&lt;action android:name="android.intent.action.USER_PRESENT" /&gt;
	 * 	&lt;/intent-filter&gt;
	 * &lt;/receiver&gt;
	 * </pre>
	 * 
	 */
	public static final class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Needs both a USER_PRESENT action and a screen that is on. A null action is ignored.
			if (intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
					&& ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
				lockDevice(context);
			}
		}

	}

	/**
	 * <p>
	 * This class can be implemented to receive notifications when a pending
	 * lock request has been handled.
	 * </p>
	 * 
	 * @see IkarusDeviceLocker#addLockListener(LockListener)
	 * @see IkarusDeviceLocker#removeLockListener(LockListener)
	 */
	public interface LockListener {

		/**
		 * <p>
		 * Called when a pending lock request has been handled after the user
		 * is present.
		 * </p>
		 * 
		 * @param context The current context
		 * 
		 */
		void onDeviceLocked(Context context);

	}

	/**
	 * <p>
	 * This class must be extended by clients in order to be able to use the
	 * {@link IkarusDeviceLocker} implementation.
	 * </p>
	 * <p>
	 * Clients need to register their classes in the Manifest, for example,
	 * using the line of code below for class com.example.MyActivity:
	 * </p>
	 * 
	 * <pre>
	 * &lt;activity android:name="com.example.MyActivity" android:excludeFromRecents="true" /&gt;
	 * </pre>
	 */
	public abstract static class OldPasswordActivity extends Activity {

		protected OldPasswordActivity() {
		}

		@Override
		protected final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The content view is set before any window flags or subclass hooks.
			setContentView(getLayoutResId());

			DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName admin = new ComponentName(this, IkarusAdminReceiver.class);
			if (dpm.isAdminActive(admin)) {
				dpm.setMaximumTimeToLock(admin, 0L);
			}

			// The keep-visible service polls with the application context and brings this
			// activity's class back as the lock screen.
			appContext = getApplicationContext();
			lockActivityClass = getClass();

			// The keep-visible service is started only when a plain password is stored; a
			// hashed-only password does not start it.
			if (ProtectionPolicy.isAllowed(this)) {
				startService(new Intent(this, KeepVisibleService.class));
			}

			Window window = getWindow();
			// These flags let the activity show over the keyguard and dismiss a keyguard that is
			// not secure.
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			// Called last, so subclasses see the content view and window flags already in place.
			onLayoutReady();

		}

		/**
		 * <p>Returns the user layout resource identifier.</p>
		 * @return the identifier
		 */
		protected abstract int getLayoutResId();

		/**
		 * <p>Called after this activity's content is set. Handy for functional
		 * initializations and listeners binding.</p>
		 */
		protected void onLayoutReady() {
		}

		/**
		 * Polls every 100 ms on the main thread. While a lock is pending and the client is not in
		 * front, it brings the lock activity back.
		 */
		public static final class KeepVisibleService extends Service {

			@Override
			public IBinder onBind(Intent intent) {
				// Binding is not supported; the service is only started.
				return null;
			}

			/**
			 * Checks whether the top task's base activity is a dialer or call screen, so the lock
			 * screen does not cover a call.
			 */
			private boolean isPhoneCallActive() {
				ActivityManager am = (ActivityManager) appContext
						.getSystemService(ACTIVITY_SERVICE);
				List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
				RunningTaskInfo topTask = runningTasks.get(0);
				ComponentName topActivity = topTask.baseActivity;
				String className = topActivity.getClassName();
				return className.equals("com.android.phone.OutgoingCallBroadcaster")
						|| className.equals("com.android.phone.InCallScreen")
						|| className.equals("com.android.phone.EmergencyDialer");
			}

			@Override
			public void onCreate() {
				// Created on the service's main thread, so the polling runs there.
				final Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						ActivityManager am = (ActivityManager) getApplicationContext()
								.getSystemService(ACTIVITY_SERVICE);
						List<RunningTaskInfo> runningTasks = am
								.getRunningTasks(1);
						RunningTaskInfo topTask = runningTasks.get(0);
						ComponentName topActivity = topTask.baseActivity;
						String className = topActivity.getClassName();
						// Any activity whose class name starts with the package name counts as
						// foreground, including the lock activity itself, so it is not relaunched
						// over itself.
						boolean isClientInForeground = className
								.startsWith(appContext.getPackageName());

						// launch the password activity if we are not in
						// foreground and no phone call is active
						if (ProtectionPolicy.isAllowed(appContext)) {
							if (lockRequested.getValue(appContext)) {
								if ((!isClientInForeground)
										&& (!isPhoneCallActive())
										&& (!suppressed)) {
									launchLockScreen();
								}
							}
						}

						// Reposts itself whatever the checks above decided, so polling continues
						// even while no lock is pending.
						handler.postDelayed(this, 100L);
					}

					private void launchLockScreen() {
						// The call state is checked again right before launching.
						if (isPhoneCallActive() == false) {
							Intent passwordIntent = new Intent(appContext, lockActivityClass);
							// NEW_TASK is required when starting an activity from a service.
							// CLEAR_TOP reuses an existing instance instead of stacking copies.
							passwordIntent.addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(passwordIntent);
						}
					}
				});
			}
		}

	}

	/**
	 * <p>
	 * This class must be inherited in order to be able to create your own
	 * information view for the user.
	 * </p>
	 * 
	 * <p>
	 * Clients need to register their classes in the Manifest, for example,
	 * using the line of code below for class com.example.MyActivity:
	 * </p>
	 * 
	 * <pre>
	 * &lt;activity android:name="com.example.MyActivity"
	 *  	android:excludeFromRecents="true"
	 * 		android:launchMode="singleInstance"
	 * 		android:screenOrientation="portrait"
	 * 		android:theme="@android:style/Theme.NoTitleBar.Fullscreen"
	 * 		android:configChanges="orientation" /&gt;
	 * </pre>
	 * 
	 * <p>
	 * The activity finishes at once if no lock is requested, and when the
	 * {@link LockListener}s are notified.
	 * </p>
	 */
	public abstract static class InformationActivity extends Activity {
		/**
		 * Bound to the looper of the thread that creates the activity. It drives screenPoller.
		 */
		private final Handler handler = new Handler();
		private final LockListener lockListener = new LockListener() {
			@Override
			public void onDeviceLocked(Context context) {
				// Finishing alone would leave screenPoller reposting and restarting the activity,
				// so pending callbacks are dropped too.
				finish();
				handler.removeCallbacksAndMessages(null);
			}
		};

		protected InformationActivity() {
		}

		@Override
		protected final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			boolean isRequested = lockRequested.getValue(this);

			// With nothing pending, the activity finishes before any layout, listener or poller is
			// set up.
			if (isRequested == false) {
				finish();
				return;
			}

			setContentView(getLayoutResId());
			// Registered here and removed in onDestroy.
			addLockListener(lockListener);

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			// The first poll runs after 50 ms.
			handler.postDelayed(screenPoller, 50L);

			onActivityReady();
		}

		/**
		 * <p>Returns the user layout resource identifier.</p>
		 * @return the identifier
		 */
		protected abstract int getLayoutResId();

		/**
		 * <p>Called after this activity's content is set. Handy for functional
		 * initializations and listeners binding.</p>
		 */
		protected void onActivityReady() {
		}

		/**
		 * <p>Called when this activity is destroyed. Handy for functional
		 * termination small tweaks and listener unbinding.</p>
		 */
		protected void onTearDown() {
		}

		@Override
		protected final void onDestroy() {
			// The listener set is static, so removing the listener here stops it from keeping the
			// destroyed activity.
			removeLockListener(lockListener);
			// Without this the poller would keep bringing back the destroyed activity.
			handler.removeCallbacksAndMessages(null);
			onTearDown();
			super.onDestroy();
		}

		// Brings this activity to the front again whenever the screen turns on or off
		private final Runnable screenPoller = new Runnable() {
			// Starts false, so the first poll with the screen on already brings the activity to
			// the front.
			private boolean screenWasOn = false;

			@Override
			public void run() {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = powerManager.isScreenOn();
				// Acts only on a screen on/off transition. SINGLE_TOP lets an instance already on
				// top take the intent instead of a new one being created.
				if (screenWasOn != isScreenOn) {
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				screenWasOn = isScreenOn;
				handler.postDelayed(this, 50L);
			}
		};
	}

	private IkarusDeviceLocker() {
	}

}

/*
 * Watches the public Downloads folder, each external Downloads folder and each external mount
 * point, and passes every file event, with its full path, to all registered FileEventHandlers. The
 * first addListener call runs init, which registers a receiver for media mount, removal and eject
 * broadcasts and starts one FileObserver per directory. Each such broadcast stops all observers
 * and rebuilds them from a fresh mount list. Event dispatch and rebuilds lock the single instance,
 * so they never overlap.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.FileObserver;

import com.telnolin.android.internal.utils.ExternalStorage;
import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StorageObserver {
    /**
     * All observing state lives in this one instance; the static fields below only record whether
     * init has run and which context it was given.
     */
    private static final StorageObserver instance = new StorageObserver();
    private static boolean initialized = false;
    private static Context applicationContext = null;

    /**
     * Watched first; any getDownloadDirs result with the same absolute path is skipped so this
     * folder is not watched twice.
     */
    private final static String DOWNLOADS_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    private final List<FileObserver> observers;
    private final List<FileEventHandler> handlers;
    private final List<String> mountPoints;

    private StorageObserver() {
        observers = new ArrayList<FileObserver>();
        // Copy-on-write because addListener locks the class, not the instance, so a handler can be
        // added while notifyHandlers is iterating.
        handlers = new CopyOnWriteArrayList<FileEventHandler>();
        mountPoints = new ArrayList<String>();
    }

    private static List<File> getDownloadDirs() {
        final List<File> downloadDirs = new ArrayList<File>();
        final List<String> pathList = ExternalStorage.getExternalDirs(applicationContext);
        for (String p : pathList) {
            // Only existing Download folders are returned; missing ones are dropped.
            File downloadDir = new File(p + "/Download/");
            if (downloadDir.exists()) {
                downloadDirs.add(downloadDir);
            }
        }
        return downloadDirs;
    }

    private synchronized void notifyHandlers(final int event, final String fullPath) {
        for (FileEventHandler h : handlers) {
            h.execute(event, fullPath);
        }
    }

    private synchronized void dispatchEvent(final int event, final String directory, final String relativePath) {
        assert directory != null : "directory path cannot be null";
        // FileObserver can pass a null relative path for some events, and those are dropped;
        // otherwise "a.pdf" under DOWNLOADS_DIR reaches handlers as DOWNLOADS_DIR + "/a.pdf".
        if (relativePath != null) {
            notifyHandlers(event, directory + File.separatorChar + relativePath);
        }
    }

    static synchronized void init(Context applicationContext) {
        // Runs once; later calls, and the contexts they pass, are ignored.
        if (!initialized) {
            StorageObserver.applicationContext = applicationContext;

            // register broadcast receiver that cares about mounts
            registerMountReceiver(applicationContext);

            // get list of external mounts and start observing
            instance.refreshMountedPaths(applicationContext);

            initialized = true;
        }
    }

    /**
     * Registers an event handler with the storage observer.
     * 
     * @param applicationContext
     *            context used to initialize the storage observer
     * @param observer
     *            implementation of {@link FileEventHandler} to be registered
     */
    public static synchronized void addListener(final Context applicationContext, final FileEventHandler observer) {
        assert applicationContext != null : "context cannot be null";
        assert observer != null : "observer implementation cannot be null";

        init(applicationContext);
        instance.handlers.add(observer);
    }

    private void startObserving(final String path) {
        assert path != null : "path of directory to be observed cannot be null";
        FileObserver o = new FileObserver(path) {
            @Override
            public void onEvent(final int event, final String relativePath) {
                // Runs on FileObserver's own thread; path is the directory captured when this
                // observer was created.
                dispatchEvent(event, path, relativePath);
            }
        };
        o.startWatching();
        // Kept so resetObservers can call stopWatching on it before a rebuild.
        observers.add(o);
    }

    private synchronized void observeDirectories() {
        // observe default directory
        startObserving(DOWNLOADS_DIR);

        // observe internal and external Downloads folders
        List<File> extDownloadDirs = getDownloadDirs();
        for (File dir : extDownloadDirs) {
            if (!DOWNLOADS_DIR.equals(dir.getAbsolutePath()) && dir.exists()) {
                startObserving(dir.getAbsolutePath());
                Log.i("Starting observation of external Downloads folder");
            }
        }

        // observe other mount points
        for (String p : mountPoints) {
            startObserving(p);
        }
    }

    private static void registerMountReceiver(final Context applicationContext) {
        IntentFilter iF = new IntentFilter();
        iF.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iF.addAction(Intent.ACTION_MEDIA_REMOVED);
        iF.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry file: URIs, and a filter without a data scheme does not match
        // intents that carry data.
        iF.addDataScheme("file");
        try {
            applicationContext.getApplicationContext().registerReceiver(instance.MOUNT_EVENT_RECEIVER, iF);
        } catch (IllegalArgumentException e) {
            Log.e("registerReceiver failed", e);
        }
    }

    private synchronized void resetObservers(final Context applicationContext) {
        // terminate current observers
        for (FileObserver o : observers) {
            // Old observers are stopped and cleared before new ones start, so no directory gets
            // two observers.
            o.stopWatching();
        }
        observers.clear();

        // set up new ones
        refreshMountedPaths(applicationContext);
    }

    private synchronized void refreshMountedPaths(Context context) {
        // Replaced rather than appended, so removed media drop out of the list.
        mountPoints.clear();
        mountPoints.addAll(ExternalStorage.getExternalMounts(context));

        if (mountPoints.contains(DOWNLOADS_DIR))
            Log.w("Download directory is also mounted directory");
        observeDirectories();
    }

    /**
     * An instance field, so it already exists when the static instance is built and
     * registerMountReceiver reads it.
     */
    private final BroadcastReceiver MOUNT_EVENT_RECEIVER = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Receiving intent for URI " + intent.getData());
            try {
                // Exceptions are logged and not rethrown, so a failed rebuild ends inside this
                // callback.
                resetObservers(context);
            } catch (Exception e) {
                Log.e("onReceive failed", e);
            }
        }
    };

}

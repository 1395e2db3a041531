/*
 * Walks the external storage tree on a background task and collects every file that FileChecker
 * flags, reporting progress to a single listener. The walk uses Apache Commons IO DirectoryWalker.
 * Each file it visits updates a shared progress counter and publishes a fresh snapshot to the UI
 * thread. Callers get the shared instance, set a listener and call startScan; cancel drops the
 * listener and cancels the task, which stops the walk at the next file.
 */
package com.ralneren.brainiacs.googleplay.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralneren.brainiacs.googleplay.utils.FileChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class StorageScanner {
    /**
     * Static and replaced on every getInstance call; the walker passes it to FileChecker for each
     * file.
     */
    private static Context appContext;

    public interface ScanListener {
        void onScanStarted();
        void onScanFinished(ScanResult result);
        void onScanProgress(ScanProgress progress);
    }

    public static class ScanResult {
        public final boolean success;
        public final String message;
        /**
         * Null when storage is not mounted or the walk throws; otherwise it holds the flagged
         * files, possibly none.
         */
        public final List<File> files;

        /**
         * Filled from the number of files scanned, not the number flagged; that count is
         * files.size().
         */
        public final int fileCount;

        public ScanResult(boolean success, String message, List<File> files, int fileCount) {
            this.success = success;
            this.message = message;
            this.files = files;

            this.fileCount = fileCount;
        }
    }

    public static class ScanProgress {
        public String currentPath;
        public int scannedCount, matchedCount;

        public ScanProgress(String currentPath, int scannedCount, int matchedCount) {
            this.currentPath = currentPath;
            this.scannedCount = scannedCount;
            this.matchedCount = matchedCount;
        }
    }

    private static StorageScanner instance;
    private boolean scanning = false;
    private AsyncTask scanTask = null;
    private ScanListener listener = null;
    /**
     * One mutable instance shared across scans and reset at the start of each doInBackground. The
     * UI only ever receives copies of it.
     */
    private ScanProgress progress = new ScanProgress("", 0, 0);

    private StorageScanner() { }

    public static StorageScanner getInstance(Context context) {
        appContext = context;
        if(instance == null) {
            instance = new StorageScanner();
        }
        return instance;
    }

    public void startScan() {
        scanning = true;
        // Each call starts a new task, replacing scanTask; the scanning flag is not checked first.
        scanTask = new StorageScanTask().execute(null, null);
    }

    public void setListener(ScanListener l) {
        listener = l;
    }

    /**
     * With the listener gone, a cancelled task's remaining callbacks have no one to reach.
     */
    public void cancel() {
        listener = null;
        if(scanTask != null) {
            scanTask.cancel(true);
        }
    }

    private class StorageScanTask extends AsyncTask<String, Object, ScanResult> {
        private FileWalker walker = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted();
            }
        }

        @Override
        protected ScanResult doInBackground(String... params) {
            List<File> files = null;
            boolean success;
            String message = "Scan error";

            progress.scannedCount = 0;
            progress.matchedCount = 0;

            // Only MEDIA_MOUNTED counts; read-only or removed storage gives a failed result with a
            // null file list.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    walker = new FileWalker();
                    files = walker.collectFiles(Environment.getExternalStorageDirectory());
                    success = true;
                    message = "ok";
                } catch (Exception e) {
                    // The message stays "Scan error" in this case.
                    success = false;
                }
            } else {
                message = "External storage not available";
                success = false;
            }

            return new ScanResult(success, message, files, progress.scannedCount);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            onScanProgress((ScanProgress) values[0]);
        }

        @Override
        protected void onPostExecute(ScanResult result) {
            onScanResult(result);
        }

        protected void onScanResult(ScanResult result) {
            if(listener != null) {
                listener.onScanFinished(result);
            }
            scanning = false;
        }

        protected void onScanProgress(ScanProgress... progresses) {
            if(listener != null) {
                listener.onScanProgress(progresses[0]);
            }
        }

        public class FileWalker extends DirectoryWalker<File> {
            public List<File> collectFiles(File startDirPath) {
                List<File> results = new ArrayList<>();

                try {
                    walk(startDirPath, results);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return results;
            }

            @Override
            protected void handleFile(File path, int depth, Collection<File> results)
                    throws CancelException {
                // Polled once per file. Throwing here makes DirectoryWalker call handleCancelled,
                // whose empty override lets walk return normally with the files found so far.
                if (isCancelled()) {
                    throw new CancelException(path, depth);
                }

                final boolean infected = FileChecker.checkFile(appContext, path);

                if(infected) {
                    results.add(path);
                    progress.matchedCount++;
                }

                try {
                    // Adds at least 10 ms per file, so 1,000 files take at least 10 s beyond the
                    // checks themselves.
                    Thread.sleep(10);
                } catch (InterruptedException e) {}

                progress.scannedCount++;
                progress.currentPath = path.toString();
                // A new object is published because the worker keeps changing the shared progress
                // while the UI thread may still be reading an earlier update.
                publishProgress(new ScanProgress(progress.currentPath, progress.scannedCount, progress.matchedCount));
            }

            @Override
            protected void handleCancelled(File startPath, Collection<File> results, CancelException cancel) {}
        }
    }
}

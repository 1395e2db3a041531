package com.telnolin.android.internal.utils.storage;

import com.telnolin.android.internal.utils.Log;

/**
 * Abstract class for {@link StorageObserver}-observers: Class should be inherited from, and then an instance of the
 * child should get registered by {@link StorageObserver#addListener(android.content.Context, FileEventHandler)}.
 * 
 * Inheriting classes must implement {@link #doExecute(int, String)}, which is called each time an event is observed
 * that is relevant to the instance. This is all defined in {@link #execute(int, String)}.
 */
public abstract class FileEventHandler {
    /**
     * Called as response to events observed by {@link StorageObserver}.
     * 
     * @param event
     *            same as first parameter of {@link android.os.FileObserver#onEvent(int, String)}
     * @param fullPath
     *            full path of the file the event refers to
     */
    protected abstract void doExecute(final int event, final String fullPath);

    /**
     * Package-private and final so every event is logged uniformly before the subclass sees it;
     * runs on the FileObserver thread.
     */
    final void execute(final int event, final String fullPath) {
        assert fullPath != null : "full path cannot be null";
        Log.i(this.getClass().getSimpleName() + " processing event " + event + " for " + fullPath);
        doExecute(event, fullPath);
    }
}

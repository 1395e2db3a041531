/*
 * Caught by UpdateTask.runUpdate, which returns onUnsupported's result instead.
 */
package com.telnolin.android.internal.utils.updating;

public final class UpdateUnsupportedException extends Exception {

}

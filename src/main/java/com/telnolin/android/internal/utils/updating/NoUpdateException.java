/*
 * Caught by UpdateTask.runUpdate, which returns onMainFileRejected's result instead.
 */
package com.telnolin.android.internal.utils.updating;

public final class NoUpdateException extends Exception {

}

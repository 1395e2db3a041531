/*
 * Signals that reading a download chunk ran out of memory.
 */
package com.telnolin.android.internal.utils.updating;

public final class ReadMemoryException extends Exception {

}

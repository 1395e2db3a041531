/*
 * Signals that the temporary download file couldn't be created, written or read.
 */
package com.telnolin.android.internal.utils.updating;

public final class TempFileException extends Exception {

}

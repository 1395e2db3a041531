/*
 * Signals that opening the connection or reading from it failed.
 */
package com.telnolin.android.internal.utils.updating;

public final class NetworkException extends Exception {

}

package com.telnolin.android.databaseupdates;

/**
 * A database update.
 * <p>
 * See also {@link DatabaseUpdateListener}.
 */
public final class UpdateEvent {}

package com.telnolin.android.databaseupdates;

/**
 * A check for new Updates.
 * <p>
 * See also {@link UpdateCheckListener}.
 */
public final class UpdateCheckEvent {}

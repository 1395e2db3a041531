package com.telnolin.android.smsblacklist;

/**
 * <p>
 * This listener gets notified every time an undesired incoming SMS message is
 * blocked.
 * </p>
 * 
 * @see IkarusSmsBlacklistReceiver
 */
public interface BlockedNumberListener {

	/**
	 * <p>
	 * Notified whenever a SMS message is blocked due to the sender's number.
	 * </p>
	 * 
	 * @param number
	 *            the number that delivered the blocked SMS message
	 */
	void onNumberBlocked(String number);

}

package com.telnolin.android.databaseupdates;

import java.util.Calendar;
import java.util.Date;

public final class IkarusDatabaseMetaData{

	private IkarusDatabaseMetaData(
		int version,
		int creationYear,
		int creationMonth,
		int creationDay,
		int creationHour,
		int creationMinute){
		// Fields are in 1-based month form; getCreationDate converts to Calendar's 0-based month.
		creationTime_ = getCreationDate(
			creationYear,
			creationMonth,
			creationDay,
			creationHour,
			creationMinute);
		assert creationYear >= 0:"creation year must be positive, is " + creationYear;
		assert creationMonth >= 0:"creation month must be positive, is " + creationMonth;
		assert creationDay >= 0:"creation day must be positive, is " + creationDay;
		version_ = version;
	}

	private static long getCreationDate(
		int year,
		int month,
		int day,
		int hour,
		int minute){
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so month 3 becomes 2 and means March; clearing first sets
		// seconds and milliseconds to 0 instead of the current time's values.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTimeInMillis();
	}

	public Date getCreationDate(){
		// Returns a new Date each call, so callers cannot change the stored time.
		return new Date(creationTime_);
	}

	/**
	 * Returns the version of this database.
	 */
	public int getVersion(){
		// Checked on read only, when assertions are enabled.
		assert version_ >= 0:"version must be positive, is " + version_;
		return version_;
	}

	//region Implementation

	private final long creationTime_;
	private final int version_;

	//endregion

}

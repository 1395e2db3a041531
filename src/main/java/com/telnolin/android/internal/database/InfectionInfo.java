package com.telnolin.android.internal.database;

import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;

import java.io.File;
import java.util.Calendar;

/**
 * Like {@link Infection}, except that it is immutable.
 * 
 */
public final class InfectionInfo {
	private final String filePath;
	private final Calendar whenFound;
	private final String signatureName;
	private final int signatureId;
	private final String appPackageName;
	private final String url;
	private final boolean ignored;
	private final InfectionType infectionType;
	private final boolean systemApp;

	/**
	 * Takes each value from the infection once. The file path is stored as an absolute path
	 * string.
	 */
	public InfectionInfo(Infection infection) {
		assert infection != null : "infection cannot be null";
		filePath = infection.getFilePath().getAbsolutePath();
		whenFound = infection.getWhenFound();
		signatureName = infection.getSignatureName();
		signatureId = infection.getSignatureId();
		appPackageName = infection.getAppPackageName();
		url = infection.getUrl();
		ignored = infection.isIgnored();
		infectionType = infection.getInfectionType();
		systemApp = infection.isSystemApp();
	}

	/**
	 * All reference arguments must be non-null. An absent package name is passed as the empty
	 * string, which getAppPackageName turns back into null.
	 */
	InfectionInfo(String filePath, Calendar whenFound, String signatureName, int signatureId, String appPackageName, String url,
		boolean ignored, InfectionType infectionType, boolean systemApp) {
		assert filePath != null : "filename cannot be null";
		assert whenFound != null : "found data cannot be null";
		assert signatureName != null : "signature name cannot be null";
		assert appPackageName != null : "package name cannot be null";
		assert url != null : "URL cannot be null";
		assert infectionType != null : "infection type cannot be null";
		this.filePath = filePath;
		this.whenFound = whenFound;
		this.signatureName = signatureName;
		this.signatureId = signatureId;
		this.appPackageName = appPackageName;
		this.url = url;
		this.ignored = ignored;
		this.infectionType = infectionType;
		this.systemApp = systemApp;
	}

	@SuppressWarnings("javadoc")
	public InfectionType getInfectionType() {
		return infectionType;
	}

	/**
	 * The file that has been found to be suspicious.
	 */
	public File getFilePath() {
		// A new File on every call, built from the stored path string.
		return new File(filePath);
	}

	/** When the scanner found this infection (returned as a copy) */
	public Calendar getWhenFound() {
		// Callers get a copy, so they cannot change the stored Calendar. Only the instant is
		// copied; the copy uses the default time zone and locale.
		Calendar copy = Calendar.getInstance();
		copy.setTime(whenFound.getTime());
		return copy;
	}

	/**
	 * Returns the human-readable name for the found Malware signature
	 */
	public String getSignatureName() {
		return signatureName;
	}
	
	/**
     * Returns the ID for the found Malware signature
     */
	public int getSignatureId() {
        return signatureId;
    }

	/**
	 * The package name of an application, or null if there is none.
	 */
	public String getAppPackageName() {
		// The empty string marks "no package" and is mapped to null here, so callers never see it.
		return !appPackageName.equals("") ? appPackageName : null;
	}

	/**
	 * The URL where this file came from.
	 */
	public String getUrl() {
		return url;
	}

	/** Whether this infection is ignored by the user */
	public boolean isIgnored() {
		return ignored;
	}

	/** True if the application is a system application */
	public boolean isSystemApp() {
		return systemApp;
	}
}

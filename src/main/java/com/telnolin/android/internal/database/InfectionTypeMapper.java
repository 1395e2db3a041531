/*
 * Translates InfectionType to and from the integer stored in infection_type.InfectionType (ADWARE
 * 1, MALWARE 2, CLEAN -1), and maps a separate set of codes from 1 to 10 onto those three types.
 */
package com.telnolin.android.internal.database;

import com.telnolin.android.malwaredetection.InfectionType;

public final class InfectionTypeMapper {
	private InfectionTypeMapper() {
		
	}
	
	public static int toDatabaseValue(InfectionType infectionType) {
		int result = -1;
		
		// A null type throws NullPointerException here; an unlisted constant trips the assertion
		// when assertions are enabled and otherwise returns -1, like CLEAN.
		switch (infectionType) {
		case ADWARE:
			result = 1;
			break;
		case MALWARE:
			result = 2;
			break;
		case CLEAN:
			result = -1;
			break;
		default:
			assert(false) : "unknown type " + infectionType;
			break;
		}
		
		return result;
	}
	
	public static InfectionType fromDatabaseValue(int value) {
		InfectionType result = null;
		
		// Values that are not listed, such as 0, return null unless assertions are enabled.
		switch (value) {
		case 1:
			result = InfectionType.ADWARE;
			break;
		case 2:
			result = InfectionType.MALWARE;
			break;
		case -1:
			result = InfectionType.CLEAN;
			break;
		default:
			assert(false) : "unknown value " + value;
			break;
		}
		
		return result;
	}
	
	public static InfectionType fromLegacyCode(int value) {
		InfectionType result = null;
		
		// Case 1 falls through into case 2, which gives MALWARE either way; any code outside 1 to
		// 10 yields CLEAN, never null.
		switch (value) {
		case 1:
			result = InfectionType.MALWARE;
		case 2:
			result = InfectionType.MALWARE;
			break;
		case 3:
			result = InfectionType.MALWARE;
			break;
		case 4:
			result = InfectionType.MALWARE;
			break;
		case 5:
			result = InfectionType.MALWARE;
			break;			
		case 6:
			result = InfectionType.MALWARE;
			break;
		case 7:
			result = InfectionType.CLEAN;
			break;
		case 8:
			result = InfectionType.CLEAN;
			break;
		case 9:
			result = InfectionType.ADWARE;
			break;
		case 10:
			result = InfectionType.ADWARE;
			break;
		default:
			result = InfectionType.CLEAN;
			break;
		}
		
		return result;
	}
}

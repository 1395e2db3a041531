/*
 * An unchecked error whose message names the manifest requirement that was not met.
 */
package com.telnolin.android.logging;

public final class ManifestRequirementException extends RuntimeException {

	public ManifestRequirementException(String requirement) {
		super("IKARUS SDK manifest does not meet requirement: " + requirement);
	}
}

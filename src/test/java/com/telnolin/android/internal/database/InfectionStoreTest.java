/*
 * Exercises the static InfectionStore API, with setUp initializing detection before each test.
 * addInfection is keyed by file path: a second add for the same path updates signature, url, type
 * and system flag but keeps the first package name and found time. Ignoring works per entry, can
 * be repeated, and goes away with the entry. Adware can be listed and removed on its own.
 * getStaleInfections returns and deletes entries whose package is not installed, or which have no
 * package and whose file is missing.
 */
package com.telnolin.android.internal.database;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The infection list (InfectionDao's queries) through InfectionStore, opened as the SDK opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfectionStoreTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before each test, so every store call below works against what initialize set up.
		IkarusMalwareDetection.initialize(app, false, false, false);
	}

	@Test
	public void addStoresOneEntryPerFileAndUpdatesIt() {
		long now = System.currentTimeMillis();
		// A null url comes back as an empty string.
		InfectionInfo added = InfectionStore.addInfection("/data/app/a.apk", "Sig.A", 1, "com.a", null, InfectionType.MALWARE, true);
		assertEquals("com.a", added.getAppPackageName());
		assertEquals("", added.getUrl());
		assertEquals(InfectionType.MALWARE, added.getInfectionType());
		assertTrue(added.isSystemApp());
		assertFalse(added.isIgnored());
		// stored in UTC, read back as local time
		assertTrue(Math.abs(added.getWhenFound().getTimeInMillis() - now) < 60000);

		// Same path, so this updates the one entry instead of adding a second. com.b is dropped in
		// favour of com.a, and the found time stays the first one.
		InfectionInfo updated = InfectionStore.addInfection("/data/app/a.apk", "Sig.B", 2, "com.b", "http://ref", InfectionType.ADWARE, false);
		assertEquals("Sig.B", updated.getSignatureName());
		assertEquals(2, updated.getSignatureId());
		assertEquals("com.a", updated.getAppPackageName());
		assertEquals("http://ref", updated.getUrl());
		assertEquals(InfectionType.ADWARE, updated.getInfectionType());
		assertFalse(updated.isSystemApp());
		assertEquals(added.getWhenFound(), updated.getWhenFound());
		// Still one entry after two adds.
		assertEquals(1, InfectionStore.getInfectionCount());
		assertTrue(InfectionStore.existsInfection("/data/app/a.apk"));
		assertFalse(InfectionStore.existsInfection("/data/app/b.apk"));
	}

	@Test
	public void ignoredEntriesCountApartAndGoWithTheirEntry() {
		InfectionStore.addInfection("/data/app/a.apk", "Sig.A", 1, "com.a", null, InfectionType.MALWARE, false);
		InfectionStore.addInfection("/sdcard/b.apk", "Sig.B", 2, null, null, InfectionType.MALWARE, false);
		// find searches the detection engine's list, which yields the Infection object that
		// setInfectionIgnored takes.
		Infection a = find("/data/app/a.apk");

		InfectionStore.setInfectionIgnored(a, true);
		// Ignoring the same entry twice counts once, as the counts below show.
		InfectionStore.setInfectionIgnored(a, true);
		assertTrue(InfectionStore.isInfectionIgnored("/data/app/a.apk"));
		assertTrue(find("/data/app/a.apk").isIgnored());
		assertFalse(find("/sdcard/b.apk").isIgnored());
		assertEquals(2, InfectionStore.getInfectionCount());
		// The total includes ignored entries and the unignored count leaves them out, giving 2 and
		// 1.
		assertEquals(1, InfectionStore.getUnignoredInfectionCount());

		InfectionStore.setInfectionIgnored(a, false);
		assertEquals(2, InfectionStore.getUnignoredInfectionCount());

		InfectionStore.setInfectionIgnored(a, true);
		// Removal takes an InfectionInfo, built here from the Infection.
		InfectionStore.removeInfection(new InfectionInfo(a));
		// The ignored mark does not outlive the removed entry.
		assertFalse(InfectionStore.isInfectionIgnored("/data/app/a.apk"));
		assertEquals(1, InfectionStore.getInfectionCount());
	}

	@Test
	public void adwareEntriesAreListedAndRemovedAlone() {
		InfectionStore.addInfection("/data/app/ads.apk", "Ads", 1, "com.ads", null, InfectionType.ADWARE, false);
		InfectionStore.addInfection("/data/app/bad.apk", "Bad", 2, "com.bad", null, InfectionType.MALWARE, false);

		assertEquals("Ads", single(InfectionStore.getAdwareInfections()).getSignatureName());
		// removeAdwareInfections returns the entries it removed, which here is the one adware
		// entry.
		assertEquals("Ads", single(InfectionStore.removeAdwareInfections(app)).getSignatureName());
		assertEquals("Bad", single(InfectionStore.getAllInfections()).getSignatureName());
		assertTrue(InfectionStore.getAdwareInfections().isEmpty());
	}

	@Test
	public void staleEntriesAreThoseOfUninstalledAppsAndMissingFiles() throws Exception {
		// Only com.installed is registered with the package manager.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		File present = File.createTempFile("present", ".apk", app.getCacheDir());
		// Neither path in these two lines exists on disk. Entries with a package are judged by
		// whether that package is installed, so installed.apk is kept.
		InfectionStore.addInfection("/data/app/installed.apk", "S", 1, "com.installed", null, InfectionType.MALWARE, false);
		InfectionStore.addInfection("/data/app/gone.apk", "S", 1, "com.gone", null, InfectionType.MALWARE, false);
		// Entries without a package are judged by their file: this temp file exists, and the next
		// path does not.
		InfectionStore.addInfection(present.getPath(), "S", 1, null, null, InfectionType.MALWARE, false);
		InfectionStore.addInfection("/sdcard/missing.apk", "S", 1, null, null, InfectionType.MALWARE, false);

		List<InfectionInfo> stale = InfectionStore.getStaleInfections(app);

		// gone.apk and missing.apk are stale, and getStaleInfections also deletes them, leaving
		// two entries.
		assertEquals(2, stale.size());
		assertFalse(InfectionStore.existsInfection("/data/app/gone.apk"));
		assertFalse(InfectionStore.existsInfection("/sdcard/missing.apk"));
		assertEquals(2, InfectionStore.getInfectionCount());
	}

	/**
	 * Linear search by path. It throws AssertionError so that a missing entry fails the test and
	 * names the path.
	 */
	private static Infection find(String path) {
		for (Infection infection : IkarusMalwareDetection.getAllInfections()) {
			if (infection.getFilePath().getPath().equals(path)) {
				return infection;
			}
		}
		throw new AssertionError("no entry for " + path);
	}

	/**
	 * Asserts exactly one element before returning it.
	 */
	private static InfectionInfo single(List<InfectionInfo> infections) {
		assertEquals(1, infections.size());
		return infections.get(0);
	}
}

/*
 * Collects filesystem paths of external storage volumes. getExternalMounts starts from the primary
 * external storage directory, adds paths parsed from the output of the shell mount command, then
 * merges in the directories from collectExternalDirs; getExternalDirs returns only the latter. On
 * Gingerbread and later, collectExternalDirs walks each secondary app files dir up to its mount
 * point, and on older platforms it probes the fixed candidate paths. Any exception stops
 * getExternalMounts early and returns what was gathered so far.
 */
package com.telnolin.android.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ExternalStorage {
	private static final String[] SD_CARD_PATHS = new String[] {"/storage/sdcard1"
																						,"/storage/extsdcard"
																						,"/storage/extSdCard"
																						,"/storage/sdcard0/external_sdcard"
																						,"/mnt/extsdcard"
																						,"/mnt/sdcard/external_sd"
																						,"/mnt/external_sd"
																						,"/mnt/media_rw/sdcard1"
																						,"/removable/microsd"
																						,"/mnt/emmc"
																						,"/storage/external_SD"
																						,"/storage/ext_sd"
																						,"/storage/removable/sdcard1"
																						,"/data/sdext"
																						,"/data/sdext2"
																						,"/data/sdext3"
																						,"/data/sdext4"};

	private static String getMountOutput() throws IOException, InterruptedException {
		StringBuilder sb = new StringBuilder();
		Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
		// Waits for mount to exit before reading; stdout and stderr are merged and read in
		// 1024-byte chunks until end of stream.
		process.waitFor();
		InputStream is = process.getInputStream();
		try {
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, count));
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	/**
	 * Climbs parent directories while each parent reports the same total space as the start path,
	 * returning the last one that matched. For example, /storage/X/Android/data/pkg/files stops at
	 * /storage/X when /storage reports a different total. Returns null for a null path.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getMountPoint(File path) {
		if (path != null) {
			long totalSpace = path.getTotalSpace();
			File mountPoint = path;
			File parentFile = null;
			do {
				parentFile = mountPoint.getParentFile();
				if ((parentFile == null) || (parentFile.getTotalSpace() != totalSpace)) {
					return mountPoint.getAbsolutePath();
				}
				mountPoint = parentFile;
			} while (true);
		} else {
			return null;
		}
	}

	public static List<String> getExternalDirs(Context context) {
		return collectExternalDirs(context);
	}

	public static HashSet<String> getExternalMounts(Context context) {
		HashSet<String> mounts = new HashSet<String>();
		try {
			mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			for (String data : getMountOutput().split("\n")) {
				// Keeps rw lines mentioning vold with a common card filesystem, skipping asec
				// lines; every token starting with "/" that doesn't contain vold is added.
				if (!data.toLowerCase(Locale.ENGLISH).contains("asec") && data.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
					for (String part : data.split(" ")) {
						if (part.startsWith("/") && !part.toLowerCase(Locale.ENGLISH).contains("vold")) {
							mounts.add(part);
						}
					}
				}
			}
			for (String mount : collectExternalDirs(context)) {
				if (!mounts.contains(mount)) {
					mounts.add(mount);
				}
			}
		} catch (Exception ex) {
			Log.e("Failed to retrieve external mounts", ex);
		}
		return mounts;
	}

	private static List<String> collectExternalDirs(Context context) {
		List<String> externalDirs = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// The first entry is the primary storage; the mount points of the others are collected
			File[] externalFilesDirs = android.support.v4.content.ContextCompat.getExternalFilesDirs(context, null);
			// A single entry means only primary storage exists; null entries for unavailable
			// volumes are skipped.
			if (externalFilesDirs.length > 1) {
				for (int i=0;i<externalFilesDirs.length - 1;i++) {
					if ((externalFilesDirs[i + 1] != null) && externalFilesDirs[i + 1].exists()) {
						externalDirs.add(getMountPoint(externalFilesDirs[i + 1]));
					}
				}
			}
		} else {
			for (String sdDirPath : SD_CARD_PATHS) {
				File sdDir = new File(sdDirPath);
				if (sdDir.exists()) {
					externalDirs.add(sdDir.getAbsolutePath());
				}
			}
		}
		return externalDirs;
	}
}

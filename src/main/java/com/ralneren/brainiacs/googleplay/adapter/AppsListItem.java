/*
 * Holds one app's package name, label, cache size, size, version and system and license flags in
 * final fields, plus an icon that can be set later. As a Parcelable, writeToParcel writes the
 * seven final fields in a fixed order and the private Parcel constructor reads them back in that
 * same order through the public constructor. The two booleans travel as ints.
 */
package com.ralneren.brainiacs.googleplay.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app in a list of apps. The icon is set by the screen that shows the item and is not
 * parcelled.
 */
public class AppsListItem implements Parcelable {

    private final String packageName;
    private final String label;
    private final long cacheSize;
    private final long size;
    private final String version;
    private final boolean system;
    private final boolean license;
    /**
     * Neither final nor parcelled; an item rebuilt from a parcel has a null icon until setIcon is
     * called.
     */
    private Drawable icon;

    public AppsListItem(String packageName, String label, long cacheSize, long size, String version, boolean system, boolean license) {
        this.packageName = packageName;
        this.label = label;
        this.cacheSize = cacheSize;
        this.size = size;
        this.version = version;
        this.system = system;
        this.license = license;
    }

    private AppsListItem(Parcel in) {
        // The reads must follow writeToParcel's order exactly (string, string, long, long, string,
        // int, int); changing one side alone shifts every later field.
        this(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString(),
                in.readInt() != 0, in.readInt() != 0);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(cacheSize);
        dest.writeLong(size);
        dest.writeString(version);
        // For example, true is written as 1 and read back as 1 != 0, which is true again.
        dest.writeInt(system ? 1 : 0);
        dest.writeInt(license ? 1 : 0);
    }

    /**
     * Parcelable unmarshalling looks for this static field named CREATOR.
     */
    public static final Parcelable.Creator<AppsListItem> CREATOR = new Parcelable.Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            return new AppsListItem(in);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            // The array is filled with nulls, one slot per requested element.
            return new AppsListItem[size];
        }
    };
}

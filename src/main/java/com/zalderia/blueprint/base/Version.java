/*
 * Holds an immutable version made of major, minor and patch numbers plus a tag. Ordering compares
 * the three numbers in that order, while equality and hashing also take in the tag. The string
 * form adds the tag only when it is non-empty.
 */
package com.zalderia.blueprint.base;

import android.text.TextUtils;

/**
 * 应用版本
 * 
 */
public class Version implements Comparable<Version> {
    /**
     * Prints as "0.0.0" because the empty tag is left out.
     */
    public static final Version ZERO = new Version(0, 0, 0, "");

    public final int major;

    public final int minor;

    public final int patch;

    /**
     * 预先发布版本的标志
     */
    public final String tag;

    public Version(int major, int minor, int patch, String tag) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.tag = tag;
    }

    /**
     * Ignores the tag: 1.2.3 tagged "rc" and an untagged 1.2.3 compare as 0, though equals gives
     * false for them. A null argument sorts below any version.
     */
    @Override
    public int compareTo(Version o) {
        if (o == null) {
            return 1;
        }
        else if (major > o.major) {
            return 1;
        }
        else if (major < o.major) {
            return -1;
        }
        else if (minor > o.minor) {
            return 1;
        }
        else if (minor < o.minor) {
            return -1;
        }
        else if (patch > o.patch) {
            return 1;
        }
        else if (patch < o.patch) {
            return -1;
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Version version = (Version)o;
        if (major != version.major)
            return false;
        if (minor != version.minor)
            return false;
        if (patch != version.patch)
            return false;
        // A null tag matches only a null tag, so "" and null differ here, even though toString
        // prints both alike.
        return tag != null ? tag.equals(version.tag) : version.tag == null;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        String v = major + "." + minor + "." + patch;
        if (!TextUtils.isEmpty(tag)) {
            v += "." + tag;
        }
        return v;
    }
    
}

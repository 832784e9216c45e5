package com.evvolor.core.utils;

import androidx.annotation.NonNull;

/**
 * A dotted version such as "1.10.2", compared part by part as numbers; a missing part counts as 0
 * and a null version as "0".
 */
public class Version implements Comparable<Version> {
    private final String version;

    public Version(String version) {
        this.version = version == null ? "0" : version.trim();
    }

    public final String get() {
        return version;
    }

    @Override
    public int compareTo(@NonNull Version that) {
        String[] thisParts = get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return version;
    }
}

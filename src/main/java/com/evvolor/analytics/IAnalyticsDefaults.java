package com.evvolor.analytics;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.segment.analytics.Properties;

import java.util.ArrayList;

/**
 * Static defaults for IAnalytics callers; every method ignores its argument and returns a fixed
 * value.
 */
public final class IAnalyticsDefaults {

    public static String getAppScreenName(IAnalytics analytics) {
        // Returns an empty string rather than null, so callers can concatenate or compare without
        // a null check.
        return "";
    }

    /**
     * @return id to establish a relation name from a screen ,
     * business flow,entity,or another object to a specified tag or name
     */
    @Nullable
    public static ArrayList getSegmentTag(IAnalytics analytics) {
        // Returns null, meaning no tags; callers must check before iterating.
        return null;
    }

    /**
     *
     * @return this function is used to bring all tracking values mandatories
     * according to business rules and analytics necessities
     */
    @Nullable
    public static Properties getExtraMetadataProperties(IAnalytics analytics) {
        // Returns null, so callers add no extra metadata unless they supply their own.
        return null;
    }

    /**
     *
     * @return this function exists to support backward compatibility with old screen implementation
     * and segment events.
     */
    @Deprecated(since = "New schema for segment created, check this" +
        " {@link https://wiki.example/spaces/RD1/pages/2044854315/Mobile+Analytics+Segment}.")
    @Nullable
    public static Pair<String, String>[] getExtraProperties(IAnalytics analytics) {
        return null;
    }

    /**
     *
     * @return this function exists to support backward compatibility with old screen implementation
     * and segment events.
     */
    @Deprecated(since = "Use getAppScreenName(). New schema for segment created, check this" +
        " {@link https://wiki.example/spaces/RD1/pages/2044854315/Mobile+Analytics+Segment}.")
    public static String getScreenName(IAnalytics analytics) {
        // Returns an empty string, never null.
        return "";
    }
}

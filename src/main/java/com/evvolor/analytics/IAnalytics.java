package com.evvolor.analytics;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.segment.analytics.Properties;

import java.util.ArrayList;

/**
 * Screens, flows or other objects implement this to expose the tags their analytics events relate
 * to. Every member has its default in IAnalyticsDefaults.
 */
public interface IAnalytics {

    default String getAppScreenName() {
        return IAnalyticsDefaults.getAppScreenName(this);
    }

    /**
     * @return id to establish a relation name from a screen ,
     * business flow,entity,or another object to a specified tag or name
     */
    @Nullable
    default ArrayList<String> getSegmentTag() {
        return IAnalyticsDefaults.getSegmentTag(this);
    }

    @Nullable
    default Properties getExtraMetadataProperties() {
        return IAnalyticsDefaults.getExtraMetadataProperties(this);
    }

    @Nullable
    default Pair<String, String>[] getExtraProperties() {
        return IAnalyticsDefaults.getExtraProperties(this);
    }

    default String getScreenName() {
        return IAnalyticsDefaults.getScreenName(this);
    }
}

package com.evvolor.analytics;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Screens, flows or other objects implement this to expose the tags their analytics events relate
 * to.
 */
public interface IAnalytics {

    /**
     * @return id to establish a relation name from a screen ,
     * business flow,entity,or another object to a specified tag or name
     */
    @Nullable
    ArrayList<String> getSegmentTag();
}

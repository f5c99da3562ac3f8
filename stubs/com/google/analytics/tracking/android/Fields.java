package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics service's field names (the analytics service is not part of this
 * build; see README "Stand-ins").
 */
public class Fields {
    public static final String HIT_TYPE = "&t";
    public static final String SCREEN_NAME = "&cd";
}

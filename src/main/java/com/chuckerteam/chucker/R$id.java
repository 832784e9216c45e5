/*
 * Android view id constants for the views in Chucker's layouts: transaction fields such as host,
 * path, status, sizes and timings, plus the toolbar, search, tabs, pager and share actions. Each
 * int is the id the resource system gives a view with that name, so code looks up views through
 * these fields and never through the raw numbers.
 */
package com.chuckerteam.chucker;

public final class R$id {
    public static final int body = 2131362055;
    public static final int chucker_code = 2131362153;
    public static final int chucker_duration = 2131362154;
    public static final int chucker_host = 2131362155;
    public static final int chucker_path = 2131362156;
    public static final int chucker_size = 2131362157;
    public static final int chucker_ssl = 2131362158;
    public static final int chucker_time_start = 2131362160;
    public static final int clazz = 2131362165;
    public static final int clear = 2131362166;
    public static final int date = 2131362248;
    public static final int duration = 2131362360;
    public static final int headers = 2131362612;
    public static final int image = 2131362660;
    public static final int message = 2131362955;
    public static final int method = 2131362961;
    public static final int protocol = 2131363218;
    public static final int request_size = 2131363255;
    public static final int request_time = 2131363256;
    public static final int response = 2131363264;
    public static final int response_size = 2131363265;
    public static final int response_time = 2131363266;
    public static final int search = 2131363328;
    public static final int share_curl = 2131363403;
    public static final int share_text = 2131363404;
    public static final int ssl = 2131363461;
    public static final int stacktrace = 2131363462;
    public static final int status = 2131363476;
    /**
     * tabLayout and tabs are separate ids, so each matches only the view declared under that exact
     * name.
     */
    public static final int tabLayout = 2131363533;
    public static final int tabs = 2131363535;
    public static final int tag = 2131363536;
    public static final int toolbar = 2131363676;
    public static final int toolbar_title = 2131363677;
    public static final int total_size = 2131363694;
    public static final int url = 2131363756;
    /**
     * viewPager and viewpager differ only in case but are distinct ids. A lookup must use the one
     * whose name matches the layout that holds the view.
     */
    public static final int viewPager = 2131363776;
    public static final int viewpager = 2131363784;
}

/*
 * Identifier constants for the debugging resources. The action_ prefixed entries form one group,
 * and the rest name single items such as rvLogs, filterSpinner and filterButton.
 */
package com.ixtaren.pilgrimsdk.debugging;

public final class R$id {

    public static final int action_clear_logs = 2131361887;
    public static final int action_email = 2131361891;
    public static final int action_network_logs = 2131361898;
    public static final int action_params = 2131361899;
    public static final int action_restart_pilgrim = 2131361900;
    public static final int action_search = 2131361901;
    public static final int action_send_notif = 2131361902;
    public static final int action_send_third_party_checkin = 2131361903;
    public static final int action_tail = 2131361904;
    /**
     * motion and trigger also appear in R$string with different values; each class scopes its own
     * constants, so the names never clash.
     */
    public static final int date = 2131362248;
    public static final int filterButton = 2131362481;
    public static final int filterSpinner = 2131362482;
    public static final int header = 2131362606;
    public static final int level = 2131362796;
    public static final int location = 2131362830;
    public static final int motion = 2131362990;
    public static final int notes = 2131363064;
    public static final int rvLogs = 2131363302;
    public static final int trigger = 2131363724;
    public static final int triggerLocation = 2131363725;
}

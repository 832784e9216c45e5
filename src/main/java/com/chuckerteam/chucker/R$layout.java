/*
 * Layout resource ids for Chucker's activities, fragments and list rows, to be passed wherever one
 * of these layouts is inflated.
 */
package com.chuckerteam.chucker;

public final class R$layout {
    public static final int chucker_activity_error = 2131558533;
    public static final int chucker_activity_main = 2131558534;
    public static final int chucker_activity_transaction = 2131558535;
    public static final int chucker_fragment_error_list = 2131558536;
    public static final int chucker_fragment_transaction_list = 2131558537;
    public static final int chucker_fragment_transaction_overview = 2131558538;
    public static final int chucker_fragment_transaction_payload = 2131558539;
    /**
     * Row layouts for the two lists: one item per recorded error or transaction.
     */
    public static final int chucker_list_item_error = 2131558540;
    public static final int chucker_list_item_transaction = 2131558541;
}

/*
 * Menu resource ids for Chucker's error and transaction screens and for their lists.
 */
package com.chuckerteam.chucker;

public final class R$menu {
    public static final int chucker_error = 2131689472;
    public static final int chucker_errors_list = 2131689473;
    public static final int chucker_transaction = 2131689474;
    public static final int chucker_transactions_list = 2131689475;
}

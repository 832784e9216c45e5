/*
 * String resource ids for Chucker's labels, tab titles, confirmation texts and share texts. Each
 * int is resolved to the text for the current locale through the app's resources.
 */
package com.chuckerteam.chucker;

public final class R$string {
    public static final int chucker_body_omitted = 2131951674;
    public static final int chucker_cancel = 2131951676;
    public static final int chucker_clear = 2131951677;
    /**
     * There are separate confirmation texts for clearing recorded errors and for clearing HTTP
     * records.
     */
    public static final int chucker_clear_error_confirmation = 2131951678;
    public static final int chucker_clear_http_confirmation = 2131951679;
    public static final int chucker_duration = 2131951680;
    public static final int chucker_method = 2131951682;
    public static final int chucker_no = 2131951684;
    public static final int chucker_notification_category = 2131951685;
    public static final int chucker_overview = 2131951686;
    public static final int chucker_protocol = 2131951687;
    public static final int chucker_request = 2131951688;
    public static final int chucker_request_size = 2131951689;
    public static final int chucker_request_time = 2131951690;
    public static final int chucker_response = 2131951691;
    public static final int chucker_response_size = 2131951692;
    public static final int chucker_response_time = 2131951693;
    public static final int chucker_share_error_content = 2131951698;
    public static final int chucker_share_error_title = 2131951699;
    public static final int chucker_ssl = 2131951700;
    public static final int chucker_status = 2131951701;
    /**
     * Titles for the two tabs, errors and network, which match chucker_fragment_error_list and
     * chucker_fragment_transaction_list.
     */
    public static final int chucker_tab_errors = 2131951702;
    public static final int chucker_tab_network = 2131951703;
    public static final int chucker_total_size = 2131951704;
    public static final int chucker_url = 2131951705;
    public static final int chucker_yes = 2131951706;
}

/*
 * String constants for the log plugin: action names that HTLogProcessor matches in digest, event
 * names it puts on HTLog records, and two server paths.
 */
package com.lanbero.gamesdk.plugin.htlog;

public class Consts {
    public static final String REQ_ACTION_SET_USER_ACCOUNT_ID = "user_account_id";
    public static final String REQ_ACTION_REPORT_LOG_POST = "report_log_post";

    // htlog的相关
    public static final String REQ_ACTION_HTLOG_REPORT = "htlog-report";

    public static final String HTEventNameInit = "sdk_init";

    public static final String HTEventNameLogin = "sdk_login";

    public static final String HTEventNameVideAdShow = "sdk_video_ad_show";

    public static final String HTEventNameShare = "sdk_share";

    public static final String PATH_HTLOG_URL = "/htlog/api/v1/log";//htlog-上报接口路径

    public static final String PROMPTLY_LOG = "/wxlog/api/v1/log/app/promptly";//即时日志
}

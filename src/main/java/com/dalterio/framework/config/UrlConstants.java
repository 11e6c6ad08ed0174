/*
 * Web page addresses opened by the SDK, each HOST plus a path. Like ApiUrls, these are
 * compile-time constants inlined into the classes that read them.
 */
package com.dalterio.framework.config;

/**
 * SDK网页地址，每个页面一个常量
 */
public class UrlConstants {
    /**
     * Kept separate from ApiUrls.HOST although equal in value, so both must change together to
     * keep pages and API calls on one host.
     */
    private static final String HOST = "https://gamesdk.example";

    /**
     * User agreement, privacy policy and help entry pages.
     */
    public static final String USER_AGREEMENT_URL = HOST + "/sdk/v1/page/user_agreement";
    public static final String USER_PRIVACY_POLICY_URL = HOST + "/sdk/v1/page/privacy_policy";
    public static final String HELP_URL = HOST + "/sdk/v1/help/entry";

    /** 论坛 */
    public static final String LT_URL = HOST + "/sdk/v1/page/forum";
    /** 客服页：悬浮窗客服聊天页与SDK客服界面为同一页 */
    public static final String KF_URL = HOST + "/sdk/v1/page/customer_service";
    /** 消息 */
    public static final String MSG_URL = HOST + "/sdk/v1/page/message";
    /** 礼包 */
    public static final String GF_URL = HOST + "/sdk/v1/page/gift";

    /** VIP等级页 */
    public static final String VIP_LEVEL_PAGE = HOST + "/sdk/v1/page/vip_level";
    /**
     * Game intro and coin pay pages.
     */
    public static final String FW_GAME_INTRO = HOST + "/sdk/v1/page/game_intro";
    public static final String FW_PAY = HOST + "/sdk/v1/page/coin_pay";
    /** 用户中心扩展页1-4，打开时不显示标题栏 */
    public static final String FW_HEADERLESS_PAGE_1 = HOST + "/sdk/v1/page/web_one";
    public static final String FW_HEADERLESS_PAGE_2 = HOST + "/sdk/v1/page/web_two";
    public static final String FW_HEADERLESS_PAGE_3 = HOST + "/sdk/v1/page/web_three";
    public static final String FW_HEADERLESS_PAGE_4 = HOST + "/sdk/v1/page/web_four";
}

/*
 * Server endpoint table in which every constant is HOST followed by a versioned path, so all
 * requests made through these fields reach one host. Each field is a compile-time constant, so
 * Java inlines its value into the classes that read it. A changed HOST therefore takes effect only
 * in callers that are recompiled. Nothing here picks an endpoint; each caller names the field it
 * needs.
 */
package com.dalterio.framework.config;

/**
 * 平台服务端接口地址
 */
public class ApiUrls {
    /**
     * The shared prefix for every field below. UrlConstants keeps its own copy of the same prefix,
     * so changing one leaves the other's addresses on the old host.
     */
    private static final String HOST = "https://gamesdk.example";

    /**
     * Account binding, device and password checks, certification info, user info verification, SMS
     * sending, user check, and visitor binding to an account or a phone.
     */
    public static final String BIND_INFO_URL = HOST + "/sdk/v1/user/bind_info";
    public static final String DEVICE_CHECK_URL = HOST + "/sdk/v1/device/check";
    public static final String CHECK_PASSWORD_URL = HOST + "/sdk/v1/user/check_password";
    public static final String CERTIFICATION_INFO_URL = HOST + "/sdk/v1/user/certification_info";
    public static final String VERIFY_USER_INFO_URL = HOST + "/sdk/v1/user/verify_info";
    public static final String SEND_SMS_URL = HOST + "/sdk/v1/sms/send";
    public static final String CHECK_USER_URL = HOST + "/sdk/v1/user/check";
    public static final String VISITOR_BIND_ACCOUNT_URL = HOST + "/sdk/v1/visitor/bind_account";
    public static final String VISITOR_BIND_PHONE_URL = HOST + "/sdk/v1/visitor/bind_phone";

    /**
     * After the type query, captcha endpoints come in pairs for each kind: a fetch and a matching
     * verify.
     */
    public static final String CAPTCHA_TYPE_URL = HOST + "/sdk/v1/captcha/type";
    public static final String CAPTCHA_SLIDER_URL = HOST + "/sdk/v1/captcha/slider";
    public static final String CAPTCHA_SLIDER_VERIFY_URL = HOST + "/sdk/v1/captcha/slider/verify";
    public static final String CAPTCHA_GRAPH_URL = HOST + "/sdk/v1/captcha/graph";
    public static final String CAPTCHA_GRAPH_VERIFY_URL = HOST + "/sdk/v1/captcha/graph/verify";

    /**
     * Order creation and the pay page.
     */
    public static final String ORDER_URL = HOST + "/sdk/v1/pay/order";
    public static final String PAY_PAGE_URL = HOST + "/sdk/v1/pay/page";

    /** 翻译接口前缀，后接 "/detect"、"/languages" 或为空 */
    public static final String GOOGLE_TRANSLATE_URL = HOST + "/sdk/v1/translate";

    /**
     * Init config, server time, notices and app activation.
     */
    public static final String INIT_CONFIG_URL = HOST + "/sdk/v1/init/config";
    public static final String SERVER_TIME_URL = HOST + "/sdk/v1/server/time";
    public static final String NOTICE_URL = HOST + "/sdk/v1/notice";
    public static final String APP_ACTIVE_URL = HOST + "/sdk/v1/app/active";

    /**
     * Login variants, registration, the find-password endpoints for mobile, verify and reset, and
     * the password state query.
     */
    public static final String LOGIN_URL = HOST + "/sdk/v1/user/login";
    public static final String LOCAL_NUMBER_LOGIN_URL = HOST + "/sdk/v1/user/local_number_login";
    public static final String SMS_CHECK_URL = HOST + "/sdk/v1/sms/check_phone";
    public static final String SMS_LOGIN_URL = HOST + "/sdk/v1/user/sms_login";
    public static final String PLATFORM_SMS_LOGIN_URL = HOST + "/sdk/v1/user/platform_sms_login";
    public static final String REGISTER_URL = HOST + "/sdk/v1/user/register";
    public static final String REGISTER_ACCOUNT_URL = HOST + "/sdk/v1/user/register_account";
    public static final String FIND_PWD_MOBILE_URL = HOST + "/sdk/v1/user/find_pwd/mobile";
    public static final String FIND_PWD_VERIFY_URL = HOST + "/sdk/v1/user/find_pwd/verify";
    public static final String FIND_PWD_RESET_URL = HOST + "/sdk/v1/user/find_pwd/reset";
    public static final String PASSWORD_STATE_URL = HOST + "/sdk/v1/user/password_state";

    /**
     * Identity check and identity verify.
     */
    public static final String ID_CHECK_URL = HOST + "/sdk/v1/identity/check";
    public static final String ID_VERIFY_URL = HOST + "/sdk/v1/identity/verify";

    /**
     * Role reporting for create time, level-up and updates, plus chat reports and a second order
     * endpoint.
     */
    public static final String ROLE_CREATE_TIME_URL = HOST + "/sdk/v1/role/create_time";
    public static final String ROLE_LEVEL_UP_URL = HOST + "/sdk/v1/role/level_up";
    public static final String ROLE_UPDATE_URL = HOST + "/sdk/v1/role/update";
    public static final String CHAT_REPORT_URL = HOST + "/sdk/v1/chat/report";
    public static final String CCH_ORDER_URL = HOST + "/sdk/v1/pay/cch_order";

    /** 长连接(WebSocket，OkHttp接受http(s)地址) */
    public static final String ONLINE_SOCKET_URL = HOST + "/sdk/v1/online/socket";
    /**
     * VIP login and its socket address; like the online socket above, it is written with an https
     * scheme.
     */
    public static final String VIP_LOGIN_URL = HOST + "/sdk/v1/vip/login";
    public static final String VIP_SOCKET_URL = HOST + "/sdk/v1/vip/socket";

    /**
     * User-center calls: profile, balance, sign-in state and sign-in, third-party unbinding, the
     * bind-code send and check pair, binding and changing a contact, nickname, the avatar list and
     * setting an avatar, and password change.
     */
    public static final String USER_INFO_URL = HOST + "/sdk/v1/user/info";
    public static final String BALANCE_INFO_URL = HOST + "/sdk/v1/user/balance";
    public static final String SIGN_IN_STATE_URL = HOST + "/sdk/v1/user/sign_in_state";
    public static final String SIGN_IN_URL = HOST + "/sdk/v1/user/sign_in";
    public static final String RELIEVE_THIRD_URL = HOST + "/sdk/v1/user/relieve_third";
    public static final String SEND_BIND_CODE_URL = HOST + "/sdk/v1/user/bind_code/send";
    public static final String CHECK_BIND_CODE_URL = HOST + "/sdk/v1/user/bind_code/check";
    public static final String BIND_CONTACT_URL = HOST + "/sdk/v1/user/contact/bind";
    public static final String CHANGE_CONTACT_URL = HOST + "/sdk/v1/user/contact/change";
    public static final String SET_NICKNAME_URL = HOST + "/sdk/v1/user/nickname";
    public static final String AVATAR_LIST_URL = HOST + "/sdk/v1/user/avatar_list";
    public static final String SET_AVATAR_URL = HOST + "/sdk/v1/user/avatar";
    public static final String CHANGE_PASSWORD_URL = HOST + "/sdk/v1/user/change_password";
}

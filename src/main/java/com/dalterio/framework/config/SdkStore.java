/*
 * Persists SDK, device, account and game-role values under fixed string keys through the get and
 * put helpers inherited from PrefsBase, with one getter and one setter per key. Each accessor
 * first replaces a null Context with MsdkManager.appContext and then makes a single get or put
 * call. Getters hand get a fixed fallback value, and the Java type of that fallback (String,
 * boolean or int) picks the overload. The getter and setter for a key sit apart in the class, so
 * both must spell the key the same way. clearAll blanks ten role and server keys by writing empty
 * strings.
 */
package com.dalterio.framework.config;

import android.content.Context;

import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.msdk.core.MsdkManager;

/**
 * sdk 配置文件
 */
public class SdkStore extends PrefsBase {

    /**
     * The fallback is the string "0", not an empty string, so a role id that was never set reads
     * the same as one saved as "0".
     */
    public static String getRoleId(Context context) {
        Context context3;
        // A null Context is swapped for the static MsdkManager.appContext; every accessor in this
        // class makes this same substitution before it touches storage.
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "roleId", "0");
    }

    /**
     * Writes the key that getServerName reads; clearAll also overwrites it with an empty string.
     */
    public static void setServerName(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "serverName", str);
    }

    /**
     * Unlike most getters here, the fallback is fixed display text rather than "0" or an empty
     * string.
     */
    public static String getRoleName(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "roleName", "游戏用户");
    }

    /**
     * realServerId is a separate key from serverId; setting one leaves the other unchanged, and
     * clearAll blanks only serverId.
     */
    public static void setRealServerId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "realServerId", str);
    }

    /**
     * The level is kept as a string, so callers that need a number must parse it themselves.
     */
    public static String getRoleLevel(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "roleLevel", "0");
    }

    /**
     * clearAll does not touch this key, so the real server name outlives a role reset.
     */
    public static void setRealServerName(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "realServerName", str);
    }

    /**
     * Reads serverId, which setServerId at the end of the class writes; the fallback is "0", as
     * for getRealServerId.
     */
    public static String getServerId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "serverId", "0");
    }

    /**
     * The balance is stored as a string exactly as passed; no numeric check happens here.
     */
    public static void setBalance(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "balance", str);
    }

    /**
     * Uses the same fallback text as getRealServerName, so when both are unset the two values
     * cannot be told apart.
     */
    public static String getServerName(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "serverName", "游戏");
    }

    /**
     * The VIP level is stored as a string; getVip passes "0" as its fallback.
     */
    public static void setVip(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "vip", str);
    }

    /**
     * Reads the key setRealServerId writes; this key is separate from serverId.
     */
    public static String getRealServerId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "realServerId", "0");
    }

    /**
     * partyName is one of the ten keys clearAll blanks.
     */
    public static void setPartyName(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "partyName", str);
    }

    /**
     * The fallback text is the same as in getServerName.
     */
    public static String getRealServerName(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "realServerName", "游戏");
    }

    /**
     * extra is blanked by clearAll along with the role fields.
     */
    public static void setExtra(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "extra", str);
    }

    /**
     * The fallback for balance is "0", whereas createtime falls back to an empty string.
     */
    public static String getBalance(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "balance", "0");
    }

    /**
     * Stores the creation time string unchanged; nothing here parses or formats it.
     */
    public static void setCreatetime(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "createtime", str);
    }

    public static String getVip(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "vip", "0");
    }

    /**
     * The login status is a string flag, and its getter passes "0" as the fallback.
     */
    public static void setRsdkLoginStatus(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_login_status", str);
    }

    /**
     * The fallback is fixed text that stands for the party name when none has been stored.
     */
    public static String getPartyName(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "partyName", "无");
    }

    /**
     * The login count is kept as a string and nothing here increments it: a caller reads e.g. "3",
     * parses it to 3, adds one and writes "4".
     */
    public static void setRsdkSdkLoginTimes(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_sdk_login_times", str);
    }

    /**
     * The fallback is "0", unlike the empty-string fallback in getCreatetime.
     */
    public static String getExtra(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "extra", "0");
    }

    /**
     * Pairs with getRsdkSdkAccountData; to this class the value is an opaque string.
     */
    public static void setRsdkSdkAccountData(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_sdk_account_data", str);
    }

    /**
     * The empty-string fallback lets callers test for an unset creation time with an emptiness
     * check.
     */
    public static String getCreatetime(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "createtime", "");
    }

    /**
     * Writes rsdk_user_account_commonly, which getRsdkUserAccountCommonly reads back further down.
     */
    public static void setRsdkUserAccountCommonly(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_user_account_commonly", str);
    }

    /**
     * Visitor data pairs with getRsdkSdkVisitorData, and clearAll does not blank it.
     */
    public static void setRsdkSdkVisitorData(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_sdk_visitor_data", str);
    }

    /**
     * The fallback is true, so a store where setRsdkIsFirstLogin was never called reports a first
     * login.
     */
    public static boolean isRsdkFirstLogin(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_is_first_login", true);
    }

    /**
     * Reads the rsdk_login_status key that setRsdkLoginStatus writes.
     */
    public static String getRsdkLoginStatus(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_login_status", "0");
    }

    /**
     * The last login account and its uinfo live under two separate keys; writing one leaves the
     * other as it was.
     */
    public static void setRsdkSdkLastLoginAccount(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_sdk_last_login_account", str);
    }

    /**
     * Returns the count as a string, with "0" as a fallback that parses to zero.
     */
    public static String getRsdkSdkLoginTimes(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_sdk_login_times", "0");
    }

    /**
     * This key differs from the last-login-account key only by its _uinfo suffix, so each setter
     * must keep its own key.
     */
    public static void setRsdkSdkLastLoginAccountUinfo(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_sdk_last_login_account_uinfo", str);
    }

    /**
     * The account data fallback is empty, matching the other account keys.
     */
    public static String getRsdkSdkAccountData(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_sdk_account_data", "");
    }

    /**
     * Stores the device id string as given; getDeviceAndroidId passes an empty fallback.
     */
    public static void setDeviceAndroidId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "device_android_id", str);
    }

    /**
     * The fallback is an empty string; the key must match setRsdkUserAccountCommonly exactly.
     */
    public static String getRsdkUserAccountCommonly(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_user_account_commonly", "");
    }

    /**
     * Reads what setRsdkSdkVisitorData wrote, with an empty fallback.
     */
    public static String getRsdkSdkVisitorData(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_sdk_visitor_data", "");
    }

    /**
     * The empty fallback lets callers detect that no last account was saved by checking for
     * emptiness.
     */
    public static String getRsdkSdkLastLoginAccount(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_sdk_last_login_account", "");
    }

    /**
     * Reads the _uinfo key written by setRsdkSdkLastLoginAccountUinfo.
     */
    public static String getRsdkSdkLastLoginAccountUinfo(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_sdk_last_login_account_uinfo", "");
    }

    /**
     * The fallback is true, so auto login counts as supported until setRsdkUserSupportAutoLogin
     * stores false.
     */
    public static boolean isRsdkUserSupportAutoLogin(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "rsdk_user_support_auto_login", true);
    }

    /**
     * An int key with fallback 0, while the Y fallback below depends on the screen.
     */
    public static int getFwLastX(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "fw_last_x", 0);
    }

    public static int getFwLastY(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        // The fallback is half the screen height using integer division, e.g. a height of 1921
        // gives 960; Java evaluates arguments first, so it is computed on every call, even when a
        // value is stored.
        return get(context3, "fw_last_y", ScreenUtils.getScreenHeight(context3) / 2);
    }

    /**
     * The fallback is true, so the ball switch reads as on until it is set to false.
     */
    public static boolean isFwBallSwitch(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "fw_ball_switch", true);
    }

    /**
     * The fallback is false, the opposite of the ball switch fallback.
     */
    public static boolean isFwBallRecoverFromClose(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "fw_ball_recover_from_close", false);
    }

    /**
     * Address P and address A both fall back to 18 but use independent keys.
     */
    public static int getDetailAddressP(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_address_p", 18);
    }

    /**
     * data_init is a string with an empty fallback, written by setDataInit.
     */
    public static String getDataInit(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "data_init", "");
    }

    /**
     * Stores an int, and getFwLastX reads it with an int fallback, so both sides use the int
     * overloads.
     */
    public static void setFwLastX(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "fw_last_x", i);
    }

    /**
     * Writes data_init as given; getDataInit reads the same key.
     */
    public static void setDataInit(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "data_init", str);
    }

    /**
     * A boolean flag read by isSdkBooleanVisitor near the end of the class, which passes false as
     * the fallback.
     */
    public static void setSdkBooleanVisitor(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_boolean_visitor", z);
    }

    /**
     * Reads the key setDeviceAndroidId writes, with an empty fallback.
     */
    public static String getDeviceAndroidId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "device_android_id", "");
    }

    /**
     * Shares the fallback 18 with getDetailAddressP, but the two keys are independent.
     */
    public static int getDetailAddressA(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_address_a", 18);
    }

    /**
     * Year, month and day sit under three keys with their own fallbacks (1990, 5 and 15), so a
     * partly saved value can mix stored parts and fallback parts.
     */
    public static int getDetailBirthY(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_birth_y", 1990);
    }

    /**
     * The month fallback is 5; it is written only by setDetailBirthM.
     */
    public static int getDetailBirthM(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_birth_m", 5);
    }

    /**
     * The day fallback is 15; it is written only by setDetailBirthD.
     */
    public static int getDetailBirthD(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_birth_d", 15);
    }

    /**
     * Sex is stored as an int with 0 as the fallback.
     */
    public static int getDetailSex(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "detail_sex", 0);
    }

    /**
     * The key isNewLogin is camelCase, unlike most keys in this class; setIsNewLogin must use the
     * same spelling.
     */
    public static boolean isNewLogin(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "isNewLogin", false);
    }

    /**
     * The three protocol flags each fall back to false and are set independently of each other.
     */
    public static boolean isProtocolAuthReg(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "protocol_auth_reg", false);
    }

    /**
     * Reads protocol_rastar_reg, which setProtocolRastarReg writes.
     */
    public static boolean isProtocolRastarReg(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "protocol_rastar_reg", false);
    }

    /**
     * Reads protocol_phone_reg, which setProtocolPhoneReg writes.
     */
    public static boolean isProtocolPhoneReg(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "protocol_phone_reg", false);
    }

    /**
     * The stored app_id is separate from SdkConfig.sdkAppId; SdkConfig.loadConfig writes only that
     * static field, not this key.
     */
    public static String getAppId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "app_id", "");
    }

    /**
     * Writes an int under fw_last_y; getFwLastY reads it with its screen-based int fallback.
     */
    public static void setFwLastY(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "fw_last_y", i);
    }

    /**
     * Writes app_id as given; nothing here checks the value against the config loaded into
     * SdkConfig.
     */
    public static void setAppId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "app_id", str);
    }

    /**
     * Writes sdk_user_protocal, which isSdkUserProtocal reads with false as the fallback.
     */
    public static void setSdkUserProtocal(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_user_protocal", z);
    }

    /**
     * The fallback is false, so the test flag stays off until setSdkIsTest stores true.
     */
    public static boolean isSdkTest(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_is_test", false);
    }

    /**
     * The stored app_key is independent of SdkSettings.sdkAppKey, which SdkConfig.loadConfig sets.
     */
    public static String getAppKey(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "app_key", "");
    }

    /**
     * Writes an int under detail_address_p, which getDetailAddressP reads with fallback 18.
     */
    public static void setDetailAddressP(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_address_p", i);
    }

    /**
     * Writes app_key unchanged; getAppKey passes an empty fallback.
     */
    public static void setAppKey(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "app_key", str);
    }

    /**
     * Pairs with isSdkIsFirstInit, whose fallback is true until this stores false.
     */
    public static void setSdkIsFirstInit(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_is_first_init", z);
    }

    /**
     * The fallback is false; setSdkRastar writes the same key.
     */
    public static boolean isSdkRastar(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_rastar", false);
    }

    /**
     * cch_id is a plain string with an empty fallback, written by setCchId.
     */
    public static String getCchId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "cch_id", "");
    }

    /**
     * Writes an int under detail_address_a, which is independent of detail_address_p.
     */
    public static void setDetailAddressA(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_address_a", i);
    }

    public static void setCchId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "cch_id", str);
    }

    /**
     * Storing false here ends the first-login state that isRsdkFirstLogin reports by default.
     */
    public static void setRsdkIsFirstLogin(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_is_first_login", z);
    }

    /**
     * md_id is a string with an empty fallback, written by setMdId.
     */
    public static String getMdId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "md_id", "");
    }

    /**
     * Writes only the year part; month and day keep whatever they held before.
     */
    public static void setDetailBirthY(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_birth_y", i);
    }

    public static void setMdId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "md_id", str);
    }

    /**
     * Writes the flag that isRsdkUserSupportAutoLogin reads.
     */
    public static void setRsdkUserSupportAutoLogin(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "rsdk_user_support_auto_login", z);
    }

    /**
     * dev holds a string with an empty fallback.
     */
    public static String getDev(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "dev", "");
    }

    /**
     * Writes only the month part of the birth value.
     */
    public static void setDetailBirthM(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_birth_m", i);
    }

    public static void setDev(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "dev", str);
    }

    /**
     * Pairs with isFwBallSwitch, whose fallback is true.
     */
    public static void setFwBallSwitch(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "fw_ball_switch", z);
    }

    /**
     * The device MAC, IMEI and OAID each have their own key with an empty fallback.
     */
    public static String getDeviceMac(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "device_mac", "");
    }

    /**
     * Writes only the day part of the birth value.
     */
    public static void setDetailBirthD(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_birth_d", i);
    }

    public static void setDeviceMac(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "device_mac", str);
    }

    /**
     * Pairs with isFwBallRecoverFromClose, whose fallback is false.
     */
    public static void setFwBallRecoverFromClose(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "fw_ball_recover_from_close", z);
    }

    public static String getDeviceImei(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "device_imei", "");
    }

    /**
     * Writes an int under detail_sex, read by getDetailSex with fallback 0.
     */
    public static void setDetailSex(Context context, int i) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "detail_sex", i);
    }

    public static void setDeviceImei(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "device_imei", str);
    }

    /**
     * Writes the camelCase isNewLogin key that isNewLogin reads.
     */
    public static void setIsNewLogin(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "isNewLogin", z);
    }

    /**
     * Reads device_oaid, written by setDeviceOaid.
     */
    public static String getDeviceOaid(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "device_oaid", "");
    }

    public static void setDeviceOaid(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "device_oaid", str);
    }

    public static void setProtocolAuthReg(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "protocol_auth_reg", z);
    }

    /**
     * The "6.0.4" fallback matches the version inside the getSdknodeversion fallback, so changing
     * one and not the other makes the two disagree when unset.
     */
    public static String getSdkversion(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdkversion", "6.0.4");
    }

    /**
     * Writes sdkversion as given, independently of sdknodeversion.
     */
    public static void setSdkversion(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdkversion", str);
    }

    public static void setProtocolRastarReg(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "protocol_rastar_reg", z);
    }

    /**
     * The fallback adds an "android_" prefix to the same version number getSdkversion uses.
     */
    public static String getSdknodeversion(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdknodeversion", "android_6.0.4");
    }

    public static void setSdknodeversion(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdknodeversion", str);
    }

    public static void setProtocolPhoneReg(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "protocol_phone_reg", z);
    }

    /**
     * The key string must stay spelled exactly as written, because getter and setter share it and
     * earlier stored values are found under it.
     */
    public static String getSdkFloatwindowLacation(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_floatwindow_lacation", "0");
    }

    public static void setSdkFloatwindowLacation(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_floatwindow_lacation", str);
    }

    public static void setSdkIsTest(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_is_test", z);
    }

    /**
     * The fallback is "1", whereas most neighbouring string flags fall back to "0".
     */
    public static String getOneKeyLogin(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "oneKey_login", "1");
    }

    public static void setOneKeyLogin(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "oneKey_login", str);
    }

    public static void setSdkRastar(Context context, boolean z) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_rastar", z);
    }

    /**
     * The permission request flag is kept as a string with "0" as the fallback.
     */
    public static String getRequestPermissions(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "requestPermissions", "0");
    }

    public static void setRequestPermissions(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "requestPermissions", str);
    }

    /**
     * The auto-register flag is a string with "0" as the fallback.
     */
    public static String getAutoRegisterVisitor(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "autoRegisterVisitor", "0");
    }

    public static void setAutoRegisterVisitor(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "autoRegisterVisitor", str);
    }

    /**
     * The stored userid, username, uservname, pwd and token are separate from the session fields
     * in SdkConfig; SdkConfig.clear does not touch these keys.
     */
    public static String getUserid(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "userid", "");
    }

    public static void setUserid(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "userid", str);
    }

    public static String getUsername(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "username", "");
    }

    /**
     * Writes username; the key is unrelated to SdkConfig.username.
     */
    public static void setUsername(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "username", str);
    }

    public static String getUservname(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "uservname", "");
    }

    /**
     * Writes uservname; getUservname passes an empty fallback.
     */
    public static void setUservname(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "uservname", str);
    }

    public static String getPwd(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "pwd", "");
    }

    /**
     * Passes the string to put unchanged; clearAll leaves this key alone.
     */
    public static void setPwd(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "pwd", str);
    }

    public static String getToken(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "token", "");
    }

    /**
     * The token is written as given, and clearAll does not blank it.
     */
    public static void setToken(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "token", str);
    }

    /**
     * The run id string has an empty fallback; it is written by setSdkRunId.
     */
    public static String getSdkRunId(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_run_id", "");
    }

    public static void setSdkRunId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "sdk_run_id", str);
    }

    /**
     * The emulator marker is a string, not a boolean; getDeviceEmulator passes an empty fallback.
     */
    public static void setDeviceEmulator(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "device_emulator", str);
    }

    /**
     * Reads the flag setSdkBooleanVisitor writes.
     */
    public static boolean isSdkBooleanVisitor(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_boolean_visitor", false);
    }

    /**
     * The roleId setter; clearAll calls it to write an empty string.
     */
    public static void setRoleId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "roleId", str);
    }

    /**
     * Reads the flag setSdkUserProtocal writes, with false as the fallback.
     */
    public static boolean isSdkUserProtocal(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_user_protocal", false);
    }

    public static String getDeviceEmulator(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "device_emulator", "");
    }

    public static void setRoleName(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "roleName", str);
    }

    public static void setRoleLevel(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "roleLevel", str);
    }

    /**
     * The fallback is true, so the first-init state holds until setSdkIsFirstInit stores false.
     */
    public static boolean isSdkIsFirstInit(Context context) {
        Context context3;
        if (context == null) {
            context3 = MsdkManager.appContext;
        } else {
            context3 = context;
        }
        return get(context3, "sdk_is_first_init", true);
    }

    /**
     * Blanks role id, name and level, server id and name, balance, vip, createtime, party name and
     * extra by writing empty strings through their setters, so the null-Context fallback applies
     * to each. realServerId, realServerName, account, device and flag keys are left unchanged.
     */
    public static void clearAll(Context context) {
        setRoleId(context, "");
        setRoleName(context, "");
        setRoleLevel(context, "");
        setServerId(context, "");
        setServerName(context, "");
        setBalance(context, "");
        setVip(context, "");
        setCreatetime(context, "");
        setPartyName(context, "");
        setExtra(context, "");
    }

    /**
     * Writes serverId, which getServerId reads; clearAll calls it with an empty string.
     */
    public static void setServerId(Context context, String str) {
        Context context2;
        if (context == null) {
            context2 = MsdkManager.appContext;
        } else {
            context2 = context;
        }
        put(context2, "serverId", str);
    }
}

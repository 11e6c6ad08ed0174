/*
 * Keeps the session's accounts as JSON text in two SdkStore slots, written by saveAccount and
 * saveThirdAccount. Records are read back only as far as their account name, which removeRecord
 * uses to blank the slot holding that account. An empty string marks an empty slot.
 */
package com.dalterio.module.login.session;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.login.model.AccountRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前会话的账号：普通账号与游客账号各一份
 */
public class SessionStorage {

    public static void saveAccount(Context context, AccountRecord record) {
        SdkStore.setRsdkSdkAccountData(context, toText(record));
    }

    public static void saveThirdAccount(Context context, AccountRecord record) {
        SdkStore.setRsdkSdkVisitorData(context, toText(record));
    }

    public static void clearAccount(Context context) {
        SdkStore.setRsdkSdkAccountData(context, "");
        SdkStore.setRsdkSdkVisitorData(context, "");
    }

    /**
     * 删除该账号所在的会话记录
     */
    public static void removeRecord(Context context, AccountRecord record) {
        // A slot is blanked only if it parses to a record with this account name, so both can be
        // blanked. A null name also matches an empty or unreadable slot.
        String name = record.getAccountName();
        if (TextUtils.equals(name, nameOf(SdkStore.getRsdkSdkAccountData(context)))) {
            SdkStore.setRsdkSdkAccountData(context, "");
        }
        if (TextUtils.equals(name, nameOf(SdkStore.getRsdkSdkVisitorData(context)))) {
            SdkStore.setRsdkSdkVisitorData(context, "");
        }
    }

    private static String nameOf(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return AccountRecord.fromJson(new JSONObject(text)).getAccountName();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A record that cannot be serialized is stored as an empty string, so its slot reads as empty
     * afterwards.
     */
    private static String toText(AccountRecord record) {
        try {
            return record.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}

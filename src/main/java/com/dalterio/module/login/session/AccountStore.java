/*
 * Keeps the list of used accounts as one JSON array in SdkStore, newest first, matching records by
 * AccountRecord.getAccountName. Each change reads the whole list, edits it in memory and writes it
 * back in full; nothing is cached between calls. Reading marks the record whose name equals the
 * stored current vname.
 */
package com.dalterio.module.login.session;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.login.model.AccountRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录过的账号列表，最近登录的在前
 */
public class AccountStore {

    public static ArrayList<AccountRecord> getAccounts(Context context) {
        ArrayList<AccountRecord> records = new ArrayList<>();
        String raw = SdkStore.getRsdkUserAccountCommonly(context);
        if (TextUtils.isEmpty(raw)) {
            // No stored list yields an empty list, never null.
            return records;
        }
        String current = SdkStore.getUservname(context);
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                AccountRecord record = AccountRecord.fromJson(array.getJSONObject(i));
                // An empty current vname marks no record as current.
                record.setCurrent(!TextUtils.isEmpty(current) && current.equals(record.getAccountName()));
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    public static AccountRecord find(Context context, String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        // Returns the first match in list order, which is the most recently saved one.
        for (AccountRecord record : getAccounts(context)) {
            if (accountName.equals(record.getAccountName())) {
                return record;
            }
        }
        return null;
    }

    /**
     * 当前登录的账号
     */
    public static AccountRecord getCurrentAccount(Context context) {
        return find(context, SdkStore.getUservname(context));
    }

    /**
     * 保存为最近登录的账号，同名的旧记录被替换
     */
    public static void saveAccount(Context context, AccountRecord record) {
        ArrayList<AccountRecord> records = getAccounts(context);
        // All same-name records go first, so each name appears once after saving; e.g. [a, b, c]
        // saving b gives [b, a, c].
        removeByName(records, record.getAccountName());
        records.add(0, record);
        write(context, records);
    }

    /**
     * 更新同名记录，保留其登录次数、时间与位置；没有同名记录时加在最前
     */
    public static void update(Context context, AccountRecord record) {
        ArrayList<AccountRecord> records = getAccounts(context);
        for (int i = 0; i < records.size(); i++) {
            AccountRecord old = records.get(i);
            if (TextUtils.equals(old.getAccountName(), record.getAccountName())) {
                // The incoming record takes the old count and time and keeps the old position, so
                // a password update does not reset login statistics or reorder the list.
                record.setLoginCount(old.getLoginCount());
                record.setLoginTime(old.getTime());
                records.set(i, record);
                write(context, records);
                return;
            }
        }
        records.add(0, record);
        write(context, records);
    }

    public static void deleteRecord(Context context, AccountRecord record) {
        ArrayList<AccountRecord> records = getAccounts(context);
        removeByName(records, record.getAccountName());
        write(context, records);
    }

    private static void removeByName(ArrayList<AccountRecord> records, String accountName) {
        // Walks backwards so that a removal does not shift indexes not yet visited.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(records.get(i).getAccountName(), accountName)) {
                records.remove(i);
            }
        }
    }

    private static void write(Context context, ArrayList<AccountRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord record : records) {
                array.put(record.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a conversion error nothing is written, so the stored list stays as it was.
            return;
        }
        SdkStore.setRsdkUserAccountCommonly(context, array.toString());
    }
}

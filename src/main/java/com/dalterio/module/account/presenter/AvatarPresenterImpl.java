/*
 * Fetches the avatar list into AvatarItem objects and submits the user's choice, each reply
 * reaching the view through BasePresenter. refresh and loadData make the same call. Both requests
 * send their failures to showMessage.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.module.account.contract.AvatarContract;
import com.dalterio.module.account.model.AvatarItem;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the avatars offered by the server and sets the chosen one.
 */
public class AvatarPresenterImpl extends BasePresenter implements AvatarContract.AvatarPresenter {

    private final AvatarContract.AvatarView view;

    public AvatarPresenterImpl(Activity activity, AvatarContract.AvatarView view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void loadData() {
        request(cb -> ModuleRequests.getAvatarList(activity, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                ArrayList<AvatarItem> avatars = new ArrayList<>();
                JSONArray list = data.optJSONArray("list");
                // A missing or non-array list gives an empty avatar list rather than an error;
                // each entry is read as text with optString.
                for (int i = 0; list != null && i < list.length(); i++) {
                    avatars.add(new AvatarItem(list.optString(i)));
                }
                view.showAvatars(avatars);
            }

            @Override
            protected void onError(int code, String msg) {
                view.showMessage(msg);
            }
        });
    }

    @Override
    public void selectAvatar(final String url) {
        request(cb -> ModuleRequests.setAvatar(activity, url, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // The server's avatar field wins; when it is absent the requested url is echoed,
                // e.g. choosing x.png with a reply lacking avatar reports x.png.
                view.onAvatarSelected(msg, data.optString("avatar", url));
            }

            @Override
            protected void onError(int code, String msg) {
                view.showMessage(msg);
            }
        });
    }
}

/*
 * Sends the nickname to the server and tells the view the outcome on the UI thread; release stops
 * later replies from reaching the view.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.module.account.contract.nickname.NickNameCallback;
import com.dalterio.module.account.contract.nickname.NickNamePresenter;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONObject;

public class NickNamePresenterImpl extends BasePresenter implements NickNamePresenter {

    private final NickNameCallback view;

    public NickNamePresenterImpl(Activity activity, NickNameCallback view) {
        super(activity);
        this.view = view;
    }

    @Override
    public void release() {
        // Same effect as BasePresenter.stop.
        active = false;
    }

    @Override
    public void saveNickName(final String nickName) {
        request(cb -> ModuleRequests.setNickName(activity, nickName, cb), new Reply() {
            @Override
            protected void onData(JSONObject data, String msg) {
                // The view gets the name that was sent, not one read from the reply; the reply
                // body is not consulted.
                view.onNickNameSaved(msg, nickName);
            }

            @Override
            protected void onError(int code, String msg) {
                view.onShowError(msg);
            }
        });
    }
}

package com.dalterio.module.floatball.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.module.floatball.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.contract.bind.BindPhoneView;
import com.dalterio.module.floatwindow.request.ModuleRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visitor bind requests: check a name or phone, send the SMS code, bind to an account or a phone.
 * Answers reach the view on the main thread while it is attached.
 */
public class PhoneBindPresenterImpl implements BindPhonePresenter {

    private final Activity activity;
    private final BindPhoneView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean attached;

    public PhoneBindPresenterImpl(Activity activity, BindPhoneView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {
        attached = true;
    }

    @Override
    public void detach() {
        attached = false;
    }

    private void post(Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void checkAccount(String value, String type) {
        ModuleRequests.checkUser(activity, value, type, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) throws JSONException {
                final boolean registered = "1".equals(new JSONObject(response.data).optString("is_reg"));
                final String msg = response.msg;
                post(() -> view.onBindResult(false, registered, msg));
            }

            @Override
            public void handleError(int code, String msg) {
                post(() -> view.onBindResult(true, false, msg));
            }
        });
    }

    @Override
    public void bindAccount(final String account, String pwd) {
        ModuleRequests.bindVisitorAccount(activity, account, pwd, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                final String msg = response.msg;
                post(() -> view.onBindSuccess(account, msg));
            }

            @Override
            public void handleError(int code, String msg) {
                post(() -> view.onBindError(String.valueOf(code), msg));
            }
        });
    }

    @Override
    public void bindPhone(final String phone, String code, String pwd) {
        ModuleRequests.bindVisitorPhone(activity, phone, code, pwd, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                final String msg = response.msg;
                post(() -> view.onBindSuccess(phone, msg));
            }

            @Override
            public void handleError(int code, String msg) {
                post(() -> view.onBindError(String.valueOf(code), msg));
            }
        });
    }

    @Override
    public void sendVerifyCode(String phone) {
        ModuleRequests.sendSmsCode(activity, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) {
                final String msg = response.msg;
                post(() -> view.onCodeSent(msg));
            }

            @Override
            public void handleError(int code, String msg) {
                post(() -> view.onCodeError(msg));
            }
        }, phone, "bind", null);
    }
}

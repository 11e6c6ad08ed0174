/*
 * Runs the first step of password recovery: the user types an account or picks a saved one from a
 * dropdown, and the confirm button sends it to the presenter's bindMobile. The presenter answers
 * through onAccountChecked. That callback either shows a not-found notice, or copies the account
 * into ForgetCodeView's static fields, sets FindPwdFlag.enabled and asks for a code.
 * onAccountFound then reloads the page manager onto the code-check page. The static selectedPhone
 * carries the full value of a picked phone number while the input shows it masked.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.data.FindPwdFlag;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.contract.FindAccountContract;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.presenter.MobileBindPresenter;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import java.util.ArrayList;

public class FindAccountView extends BaseContentView<FindAccountView> implements FindAccountContract.View{

    private FindAccountContract.Presenter presenter;

    private ImageButton expandButton;
    private EditText accountInput;
    private Button confirmButton;
    private RelativeLayout inputLayout;
    private TextView errorView;
    private boolean isLoading = false;

    public static String selectedPhone ;
    private AccountPopupWindow dropdown;
    /**
     * Saved accounts read from AccountStore on each bind; the expand button is hidden when the
     * list is null or empty, which keeps its click handler from reading it in that case.
     */
    private ArrayList<AccountRecord> accountList;
    /**
     * Account returned by the presenter's check, kept so onAccountFound can pass it on to the code
     * page.
     */
    private String inputAccount;
    private View rootView ;
    /**
     * Used by showError so that error text is set on the main looper whichever thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FindAccountView(Activity activity, PageManager host) {
        super(activity, host);
        setPresenter(new MobileBindPresenter(this));
    }

    @Override
    public void setPresenter(FindAccountContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        isLoading = true;
        View layout = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_user_find_pwd_main_layout", activity), null);
        expandButton = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fpm_name_extends_ibtn", activity));
        accountInput = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fpm_name_et", activity));
        confirmButton = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fpm_confirm_account_btn", activity));
        inputLayout = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fpm_name_rl", activity));
        errorView = layout.findViewById(ResourceUtils.getIdResource("rsdk_user_fpm_error_msg", activity));
        rootView = layout;
        return layout;
    }

    @Override
    protected void bindData() {
        presenter.onStart();
        errorView.setVisibility(View.INVISIBLE);
        // Clears any pick from an earlier visit, so confirm falls back to the typed text unless a
        // new pick is made.
        selectedPhone = null;
        accountList = AccountStore.getAccounts(activity);
        if(accountList == null || accountList.isEmpty()){
            expandButton.setVisibility(View.GONE);
        }

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow turns up while the list is open and back down in onDismiss.
                expandButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends_up", activity));
                int width = inputLayout.getWidth();
                int height = inputLayout.getHeight();
                // show at most three rows
                int popupHeight = Math.min(accountList.size(), 3) * height;
                // The popup matches the input row's width, and its height comes from popupHeight:
                // with five saved accounts and a 40-pixel row it is 120 pixels tall, with two
                // accounts it is 80.
                dropdown = new AccountPopupWindow(activity,
                        width,
                        popupHeight,
                        accountList,
                        true,
                        new AccountPopupWindow.AccountActionListener() {
                            @Override
                            public void onSelect(AccountRecord account) {
                                 selectedPhone = account.getAccountName();
                                // An 11-digit numeric name is shown masked while selectedPhone
                                // keeps the full value; any other name is shown as it is.
                                if(SystemUtils.isNumeric(selectedPhone) && selectedPhone.length() == 11){
                                    accountInput.setText(SystemUtils.maskPhoneNumber(selectedPhone));
                                }else {
                                    accountInput.setText(account.getAccountName());
                                }

                                // Moves the cursor to the end of the new text and hides any
                                // earlier error.
                                accountInput.setSelection(accountInput.getText().length());
                                errorView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onDismiss() {
                                expandButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends", activity));
                            }

                            @Override
                            public void onDelete(AccountRecord account) {

                            }

                        });

                dropdown.showAt(inputLayout, 0, 0);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank or all-space input shows the empty-account error and sends nothing.
                if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_user_find_pwd_empty", activity)));
                    return ;
                }

                // the masked text of a picked phone number stands for the full number
                if (TextUtils.isEmpty(selectedPhone) || !SystemUtils.isPhoneNumber(selectedPhone) || !SystemUtils.maskPhoneNumber(selectedPhone).equals(accountInput.getText().toString().trim())) {
                    // For example, picking an 11-digit number puts its mask in the field; if the
                    // user then edits the field, the mask no longer matches, so the trimmed typed
                    // text replaces the pick and is what gets sent.
                    selectedPhone = accountInput.getText().toString().trim();
                }

                TrackFacade.nodeLog(activity,"click_forget_account_refer");
                // Loading starts here; onAccountChecked or showError stops it.
                presenter.bindMobile(selectedPhone);
                startLoading();
            }
        });

    }

    @Override
    public void onAccountChecked(String account) {
        stopLoading();

        // An empty result shows the can-not-find notice, logs the unbind event and requests no
        // code.
        if(TextUtils.isEmpty(account)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(activity.getString(ResourceUtils.getStringResource("rsdk_user_can_not_find_pwd_notice", activity)));
            TrackFacade.nodeLog(activity,"tips_unbind");
            return;
        }

        // The checked account becomes both phone and mobile on the code page, and the value sent
        // to bindMobile becomes its verifyToken. These are set before sendCode so they are in
        // place when that page is loaded.
        inputAccount = account;
        ForgetCodeView.phone = account;
        ForgetCodeView.mobile = account;
        ForgetCodeView.verifyToken = FindAccountView.selectedPhone;

        FindPwdFlag.enabled = true;
        presenter.sendCode(account);
    }

    @Override
    public void showError(String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loading stops before the text is shown, so the page is usable again after a
                // failed check or send.
                stopLoading();
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(msg);
            }
        });
    }

    @Override
    public void onAccountFound(String userName) {
        // Repeats the hand-off from onAccountChecked, shows userName as a toast, then reloads onto
        // the check page. ForgetCodeView later compares the current page key with this one to
        // choose its next page.
        ForgetCodeView.phone = inputAccount;
        ForgetCodeView.verifyToken = FindAccountView.selectedPhone;

        ToastUtils.showShort(activity,userName);
        isLoading = false;
        ForgetCodeView.mobile = inputAccount;
        host.reloadPage("pwdCheck_rastar");
    }

    @Override
    public FindAccountView release() {
        presenter.onStop();
        return super.release();
    }

}

/*
 * Runs the first step of password recovery: the user types or picks an account or phone number,
 * and the page hands it to the presenter and reacts to the answer. createView inflates the layout
 * and looks up its views, and bindData must run after it because it uses those views to prefill
 * the input, build the saved-account dropdown and wire the confirm button. Confirming trims the
 * input, resolves the account string into selectedAccount, calls presenter.verifyAccount and
 * starts the loading state. The submitAccount callback stores the returned number in static fields
 * shared with ForgetCodeView and then calls sendCode. onFindFailed and showError report failures,
 * and release stops the presenter.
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

import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.track.TrackFacade;
import com.dalterio.module.common.data.FindPwdFlag;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.MobileRebindContract;
import com.dalterio.module.login.presenter.MobileRebindPresenter;

import java.util.ArrayList;

public class FindPwdPage extends BaseContentView<FindPwdPage> implements MobileRebindContract.View {

    /**
     * Static, so every instance shares it. bindData resets it to null, a dropdown pick sets it to
     * the full account name, and the confirm button may replace it with the typed text.
     */
    public static String selectedAccount;  // 选中的账号或手机
    /**
     * Written here by submitAccount and by PwdPhoneLoginPage's forget link. Read by bindData to
     * prefill the input and by onFindFailed.
     */
    public static String savedPhone;  // 找回密码使用的手机号

    private View rootView;
    private EditText accountInput; // 账号/手机
    private Button confirmButton; // 确认按钮
    private RelativeLayout inputLayout;
    private ImageButton dropdownButton;  // 历史账号下拉 button
    private TextView errorText; // 错误信息

    private boolean inProgress = false;
    /**
     * Bound to the main looper so showError can touch views when it is called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<AccountRecord> accountList;

    private AccountPopupWindow accountPopup;
    private MobileRebindContract.Presenter presenter; //逻辑层

    public FindPwdPage(Activity activity, PageManager host) {
        super(activity, host);
        // The page builds its own presenter and passes itself in as the view.
        setPresenter(new MobileRebindPresenter(this));
    }

    @Override
    public void setPresenter(MobileRebindContract.Presenter p) {
        this.presenter = p;
    }

    @Override
    public void submitAccount(String mobile) {
        // Loading is stopped before the branch, so it ends whether or not a number came back.
        stopLoading();
        // An empty or null number means there is nothing to send a code to: an inline notice is
        // shown instead.
        if (TextUtils.isEmpty(mobile)){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_user_can_not_find_pwd_notice", activity)));
            TrackFacade.nodeLog(activity, "tips_unbind");
            return;
        }
        // The number is stored in the shared static fields before sendCode, so the next page
        // can read it.
        FindPwdPage.savedPhone = mobile;
        ForgetCodeView.mobile = mobile;
        FindPwdFlag.enabled = true;
        presenter.sendCode(mobile);
    }

    @Override
    protected View createView() {
        inProgress = true;
        // The layout is inflated with a null parent, so it is not attached here and its root
        // layout attributes are not applied until the host adds it.
        View root = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource(
                "rsdk_user_find_pwd_layout", activity), null);
        dropdownButton = (ImageButton) root.findViewById(ResourceUtils.getIdResource("rsdk_user_fp_name_extends_ibtn", activity));
        accountInput = (EditText) root.findViewById(ResourceUtils.getIdResource("rsdk_user_fp_name_et", activity));
        confirmButton = (Button) root.findViewById(ResourceUtils.getIdResource("rsdk_user_fp_confirm_account_btn", activity));
        inputLayout = (RelativeLayout) root.findViewById(ResourceUtils.getIdResource("rsdk_user_fp_name_rl", activity));
        errorText = (TextView) root.findViewById(ResourceUtils.getIdResource("rsdk_user_fp_error_msg", activity));

        rootView = root;
        return root;
    }

    @Override
    protected void bindData() {
        this.presenter.onStart();
        // Prefills with a number left by a previous submit or by the phone-login page's forget
        // link.
        if (!TextUtils.isEmpty(savedPhone)){
            accountInput.setText(savedPhone);
        }
        errorText.setVisibility(View.INVISIBLE);

        // Cleared because the field is static, so a pick from an earlier showing of the page
        // cannot carry over.
        selectedAccount = null;
        accountList = AccountStore.getAccounts(activity);
        // Without stored accounts the dropdown is hidden, so the popup can only open with a
        // non-empty list.
        if (accountList == null || accountList.isEmpty()){
            dropdownButton.setVisibility(View.GONE);
        }

        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open, and onDismiss turns it back.
                dropdownButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends_up", activity));
                // The popup matches the input row's width and is row height × min(count, 3) tall.
                // With a 48px row, 5 accounts give 144px (three rows visible) and 2 accounts give
                // 96px.
                accountPopup = new AccountPopupWindow(activity,
                        inputLayout.getWidth(),
                        inputLayout.getHeight()*Math.min(accountList.size(), 3),
                        accountList, true, new AccountPopupWindow.AccountActionListener() {
                    @Override
                    public void onDismiss() {
                        dropdownButton.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends", activity));
                    }

                    @Override
                    public void onSelect(AccountRecord account) {
                        selectedAccount = account.getAccountName();
                        // An 11-digit numeric name is shown masked, while selectedAccount keeps
                        // the unmasked value so confirm can still send the full number. Any other
                        // name is shown as is.
                        if (SystemUtils.isNumeric(selectedAccount) && (selectedAccount.length() == 11)) {
                            accountInput.setText(SystemUtils.maskPhoneNumber(selectedAccount));
                        }else {
                            accountInput.setText(account.getAccountName());
                        }
                        // Moves the cursor to the end of the new text.
                        accountInput.setSelection(accountInput.getText().length());
                        errorText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onDelete(AccountRecord account) {

                    }
                });
                accountPopup.showAt(inputLayout, 0, 0);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入框为空
                if (TextUtils.isEmpty(accountInput.getText().toString().trim())){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(activity.getString(ResourceUtils.getStringResource("rsdk_user_find_pwd_empty", activity)));
                    return;
                }

                //未选中历史手机号或输入已改动时, 使用输入框内容
                if (TextUtils.isEmpty(selectedAccount) || (!SystemUtils.isPhoneNumber(selectedAccount)) ||  !SystemUtils.maskPhoneNumber(selectedAccount).equals(accountInput.getText().toString().trim())){
                    selectedAccount = accountInput.getText().toString().trim();
                }

                TrackFacade.nodeLog(activity, "click_forget_account_refer");
                // The loading state started here is ended by submitAccount or showError.
                presenter.verifyAccount(selectedAccount);
                startLoading();
            }
        });
    }

    @Override
    public void onFindFailed(String errorMsg) {
        ToastUtils.showShort(activity, errorMsg);
        inProgress = false;
        // Copies the saved number to ForgetCodeView before the host reloads the "pwdCheck_phone"
        // page.
        ForgetCodeView.mobile = savedPhone;
        host.reloadPage("pwdCheck_phone");
    }

    @Override
    public FindPwdPage release() {
        // The presenter is stopped before the base release runs.
        presenter.onStop();
        return super.release();
    }

    @Override
    public void showError(final String error) {
        // Posted to the main thread because it may be called from a background callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(error);
            }
        });
    }
}

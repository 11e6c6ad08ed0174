/*
 * Shows a page where the user types a new nickname and passes it to a presenter to save. The
 * constructor attaches a NickNamePresenterImpl, createView inflates the layout and looks up its
 * widgets by resource name, and initView resets the input field and installs the click listeners.
 * A non-empty trimmed name goes to presenter.saveNickName while a loading indicator shows. The
 * presenter answers through onShowError or onNickNameSaved, and the second records the name in
 * ItemRegistry and returns to the previous page.
 */
package com.dalterio.module.account.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatball.UserCenterManager;
import com.dalterio.module.account.contract.nickname.NickNameCallback;
import com.dalterio.module.account.contract.nickname.NickNamePresenter;
import com.dalterio.module.floatball.data.ItemRegistry;
import com.dalterio.module.account.presenter.NickNamePresenterImpl;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.track.TrackFacade;

public class NickNameView extends BasePage implements NickNameCallback {


    /**
     * Set once from the constructor; initView, onShow and the save handler call it without a null
     * check.
     */
    private NickNamePresenter presenter;

    private RelativeLayout backLayout;

    private TextView titleText;

    private EditText nickNameEdit;

    private Button saveButton;

    private ImageButton clearButton;


    public NickNameView(UserCenterManager host) {
        super(host);
        setPresenter(new NickNamePresenterImpl(activity, this));
    }

    @Override
    protected View createView() {
        // Widgets are found through ResourceUtils by string name, not by generated R ids. The
        // fields stay null until this runs, and initView and every listener dereference them.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutResource("rsdk_fw_set_nick_name_layout", activity), null);

        backLayout = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_back_rl", activity));
        titleText = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_header_title_tv", activity));
        clearButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_snn_clear_ibtn", activity));
        nickNameEdit = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_snn_name_et", activity));
        saveButton = view.findViewById(ResourceUtils.getIdResource("rsdk_fw_snn_save_btn", activity));
        return view;
    }

    @Override
    public void setPresenter(NickNamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        // Only hands off to the presenter; this page resets nothing itself here.
        presenter.release();
    }

    @Override
    public void onShowError(String message) {
        showError(message);
    }

    @Override
    public void onNickNameSaved(String message, String nickName) {
        TrackFacade.nodeLog(activity, "account_name_done");
        // The name is stored in a static field, so any code reading ItemRegistry.nickName sees it
        // once the save succeeds.
        ItemRegistry.nickName = nickName;
        showError(message);
        // The success message reaches the user through showError, the same path used for errors,
        // before the page navigates back.
        host.navigateBack(true);
    }

    @Override
    protected void initView() {
        // The presenter starts before the widgets are reset. setOnClickListener replaces any
        // earlier listener, so calling initView again does not stack handlers.
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.navigateBack(true);
            }
        });
        titleText.setText(ResourceUtils.getStringResource("rsdk_fw_setting_nick_name", activity));
        // The field is emptied each time the page is set up, so an earlier draft never carries
        // over.
        nickNameEdit.getText().clear();
        nickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.getText().clear();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when it is showing, before the input is read.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, nickNameEdit);
                }
                // Surrounding whitespace is trimmed, so a name of only spaces counts as empty and
                // gets the prompt instead of a save request.
                String nickName = nickNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    showError("请输入您的昵称！");
                } else {
                    TrackFacade.nodeLog(activity, "account_name_button_save");
                    presenter.saveNickName(nickName);
                    // Loading starts right after the request is sent; this page never stops it
                    // itself.
                    startLoading();
                }
            }
        });
    }

}

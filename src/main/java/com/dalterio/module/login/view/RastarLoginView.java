/*
 * Builds and wires the login page where a user picks a saved account or types a user name and
 * password, then hands them to a login callback. The constructor attaches an AccountLoginHandler
 * as that callback; createView inflates the layout and looks up every widget, and bindData (which
 * uses those widgets) fills the fields from AccountStore and installs all listeners. The fields
 * savedPassword, autoFill and the static lastUserName are shared by the listeners, so an
 * auto-filled password stays in use until the user edits a field, and the login button reads them
 * to decide what to send. release tears the callback down and clears the static token.
 */
package com.dalterio.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.LoginContracts.LoginCallback;
import com.dalterio.module.login.contract.LoginContracts.LoginView;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.module.login.presenter.AccountLoginHandler;
import com.dalterio.module.login.switcher.base.BaseContentView;
import com.dalterio.module.track.TrackFacade;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名/快速注册/登录页面视图
 */
public class RastarLoginView extends BaseContentView<RastarLoginView> implements LoginView {

	private final String tag = "UserRastarLoginView";

	private ImageView peopleIcon, helpIcon;
	private ImageView lockIcon;
	private ImageButton userNameClearBtn, eyesBtn, extendsBtn, pwdClearBtn, noneClearBtn;
	private TextView quickLoginTv, findPwdTv;
	private Button loginBtn;
	private EditText userNameEdit, pwdEdit;
	private RelativeLayout userNameLayout;

	/**
	 * Saved accounts as read from AccountStore in bindData; index 0 supplies the initial fill, and
	 * the popup and user-name watcher read the same list.
	 */
	private ArrayList<AccountRecord> accountList;
	/**
	 * True while the password field holds a value filled from a saved account rather than typed;
	 * edits and the eye toggle reset it.
	 */
	private boolean autoFill;
	private boolean pwdVisible;
	/**
	 * Password taken from the chosen saved account; emptied whenever the user edits or clears the
	 * password, so the login button can tell a stored value from a typed one.
	 */
	private String savedPassword = "";
	/**
	 * Static, so the real account name outlives this view; it can differ from the field text when
	 * the field shows a masked phone number.
	 */
	private static String lastUserName;
	private String helpId = "";
	public static String lastLoginToken = "";

	private LoginDialog loginFlow;
	private AccountPopupWindow accountPopup;

	private LoginCallback loginCallback;

	/**
	 * Installs the presenter before bindData runs, since bindData calls loginCallback.onStart()
	 * first.
	 */
	public RastarLoginView(Activity activity, PageManager host) {
		super(activity, host);
		setLoginCallback(new AccountLoginHandler(this));
	}

	/**
	 * Only host is used; the page switch is done by name.
	 */
	private void openAccountPage(Activity context, PageManager host) {
		host.reloadPage("account");
	}

	@Override
	protected View createView() {
		View rootView = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutResource("rsdk_user_rastar_login_layout", activity), null);
		peopleIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_normal_people_img",
				activity));
		lockIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_lock_img", activity));
		userNameEdit = (EditText) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_user_name_et",
				activity));
		pwdEdit = (EditText) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_user_pwd_et", activity));
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdEdit.setTypeface(Typeface.DEFAULT);
		userNameClearBtn = (ImageButton) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_name_clear_btn", activity));
		extendsBtn = (ImageButton) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_extends_ibtn", activity));
		eyesBtn = (ImageButton) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_eyes_ibtn", activity));
		pwdClearBtn = (ImageButton) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_pwd_clear_ibtn", activity));
		quickLoginTv = (TextView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_tips_quick_login_tv",
				activity));
		findPwdTv = (TextView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_tips_findpw_tv", activity));
		loginBtn = (Button) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_login_btn", activity));
		userNameLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_login_user_name_rl",
				activity));
		noneClearBtn = (ImageButton) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_name_none_clear_btn", activity));
		helpIcon = (ImageView) rootView.findViewById(ResourceUtils.getIdResource("rsdk_user_need_help", activity));
		return rootView;
	}

	@Override
	protected void bindData() {
		loginCallback.onStart();

		helpIcon.setVisibility(View.GONE);
		userNameClearBtn.setVisibility(View.GONE);
		eyesBtn.setVisibility(View.INVISIBLE);
		noneClearBtn.setVisibility(View.GONE);
		pwdClearBtn.setVisibility(View.GONE);

		accountList = AccountStore.getAccounts(activity);
		// With no saved accounts the dropdown button is hidden (INVISIBLE, so its space is kept)
		// and both fields start empty.
		if (accountList == null || accountList.isEmpty()) {
			userNameEdit.getText().clear();
			pwdEdit.getText().clear();
			savedPassword = "";
			extendsBtn.setVisibility(View.INVISIBLE);
		} else {
			autoFill = true;
			lastUserName = accountList.get(0).getAccountName();
			// An 11-digit numeric name is shown masked while lastUserName keeps the real value.
			// setText here also fires the user-name watcher, which can match the name against the
			// list and refill the password.
			if (SystemUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
				userNameEdit.setText(SystemUtils.maskPhoneNumber(lastUserName));
			} else {
				userNameEdit.setText(lastUserName);
			}
			savedPassword = accountList.get(0).getPassword();
			pwdEdit.setText(savedPassword);
			userNameEdit.setSelection(userNameEdit.getText().length());// 游标移动到最后面
			extendsBtn.setVisibility(View.VISIBLE);
			extendsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening the dropdown swaps the arrow icon and hides the keyboard so the
					// popup is not covered.
					extendsBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends_up", activity));
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(extendsBtn.getWindowToken(), 0);
					int popupWidth = userNameLayout.getWidth();
					int height = userNameLayout.getHeight();
					// The popup is at most three rows tall, each as tall as the name row: 5
					// accounts with a 48 px row give 144 px, 2 accounts give 96 px.
					int maxHeight = accountList.size() > 3 ? 3 * height : accountList.size() * height;
					accountPopup = new AccountPopupWindow(activity, popupWidth, maxHeight, accountList, false,
							new AccountPopupWindow.AccountActionListener() {

								@Override
								public void onSelect(AccountRecord item) {
									// Picking an account refills both fields, re-hides the
									// password, resets the eye icon and moves focus to the login
									// button.
									lastUserName = item.getAccountName();
									if (SystemUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
										userNameEdit.setText(SystemUtils.maskPhoneNumber(lastUserName));
									} else {
										userNameEdit.setText(lastUserName);
									}
									savedPassword = item.getPassword();
									pwdEdit.setText(savedPassword);
									userNameClearBtn.setVisibility(View.GONE);
									pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
									pwdEdit.setTypeface(Typeface.DEFAULT);
									pwdVisible = false;
									eyesBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
									loginBtn.setFocusable(true);
									loginBtn.setFocusableInTouchMode(true);
									loginBtn.requestFocus();
								}

								// After a delete the fields are refilled from the record the popup
								// passes back, with both cursors moved to the end.
								@Override public void onDelete(AccountRecord item) {
									lastUserName = item.getAccountName();
									if (SystemUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
										userNameEdit.setText(SystemUtils.maskPhoneNumber(lastUserName));
									} else {
										userNameEdit.setText(lastUserName);
									}
									userNameEdit.setSelection(userNameEdit.getText().length());
									savedPassword = item.getPassword();
									pwdEdit.setText(savedPassword);
									pwdEdit.setSelection(pwdEdit.getText().length());
								}

								// On close the arrow icon is restored; if the store is now empty
								// the dropdown is hidden and the fields and saved password are
								// cleared.
								@Override public void onDismiss() {
									extendsBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_extends", activity));
									if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity)
											.isEmpty()) {
										extendsBtn.setVisibility(View.INVISIBLE);
										userNameEdit.getText().clear();
										pwdEdit.getText().clear();
										savedPassword = "";
									}
								}

							});
					accountPopup.showAt(userNameLayout, 0, 0);
				}

			});
		}

		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With a dropdown present the clear button is userNameClearBtn; otherwise
				// noneClearBtn is shown and userNameClearBtn is only made INVISIBLE, keeping its
				// layout space.
				if (hasFocus) {
					if (extendsBtn.getVisibility() == View.VISIBLE) {
						userNameClearBtn.setVisibility(View.VISIBLE);
						noneClearBtn.setVisibility(View.GONE);
					} else {
						userNameClearBtn.setVisibility(View.INVISIBLE);
						noneClearBtn.setVisibility(View.VISIBLE);
					}
					peopleIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_people_select", activity));
				} else {
					userNameClearBtn.setVisibility(View.INVISIBLE);
					noneClearBtn.setVisibility(View.GONE);
					peopleIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_people", activity));
				}
			}

		});

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty name hides both clear buttons; otherwise the same dropdown-dependent
				// choice as on focus applies.
				if (s.length() == 0) {
					userNameClearBtn.setVisibility(View.GONE);
					noneClearBtn.setVisibility(View.GONE);
				} else {
					if (extendsBtn.getVisibility() == View.VISIBLE) {
						userNameClearBtn.setVisibility(View.VISIBLE);
						noneClearBtn.setVisibility(View.GONE);
					} else {
						userNameClearBtn.setVisibility(View.INVISIBLE);
						noneClearBtn.setVisibility(View.VISIBLE);
					}
					if (accountList != null) {
						for (AccountRecord item : accountList) {
							// An exact match with a saved account name fills its password and
							// stops the loop. A change not at position 0 while autoFill is set
							// clears the filled password once, so a changed name does not keep
							// another account's password.
							if (TextUtils.equals(s, item.getAccountName())) {
								savedPassword = item.getPassword();
								pwdEdit.setText(savedPassword);
								eyesBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
								autoFill = true;
								return;
							}
							if (start != 0 && autoFill) {
								pwdEdit.setText("");
								savedPassword = "";
								autoFill = false;
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lockIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_pwd_select", activity));
					eyesBtn.setVisibility(View.VISIBLE);
					pwdClearBtn.setVisibility(View.VISIBLE);
				} else {
					lockIcon.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_pwd", activity));
					eyesBtn.setVisibility(View.INVISIBLE);
					pwdClearBtn.setVisibility(View.GONE);
				}
			}

		});

		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Edits starting at position 0, which include programmatic setText calls that
				// replace the whole text, are ignored, so auto-filling does not cancel itself. Any
				// other edit means the user typed, so the stored password is no longer used.
				if (start == 0) {
					return;
				}
				if (autoFill) {
					autoFill = false;
				}
				savedPassword = "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		eyesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between visible and hidden password input. An auto-filled password
				// cannot be revealed: when autoFill is set the field and savedPassword are emptied
				// instead.
				pwdVisible = !pwdVisible;
				if (pwdVisible) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyesBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_open", activity));
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyesBtn.setImageResource(ResourceUtils.getDrawableResource("rsdk_user_eyes_close", activity));
				}
				pwdEdit.setTypeface(Typeface.DEFAULT);
				if (autoFill) {
					pwdEdit.setText("");
					savedPassword = "";
				}
				pwdEdit.setSelection(pwdEdit.getText().length()); // 保持光标在字符串的末尾
			}
		});

		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the help page in CommonWebActivity with a URL built from helpId, which
				// loadHelpId may have filled.
				intent.putExtra("webUrl", RequestUrlBuilder.buildAppInfoUrl(activity, UrlConstants.HELP_URL, helpId));
				intent.putExtra("web_type", "web_type_common");
				intent.setClass(activity, CommonWebActivity.class);
				activity.startActivity(intent);
			}
		});

		userNameClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both user-name clear buttons behave the same: empty the field and put focus back
				// in it.
				userNameEdit.getText().clear();
				userNameEdit.setFocusable(true);
				userNameEdit.setFocusableInTouchMode(true);
				userNameEdit.requestFocus();
			}

		});

		noneClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userNameEdit.getText().clear();
				userNameEdit.setFocusable(true);
				userNameEdit.setFocusableInTouchMode(true);
				userNameEdit.requestFocus();
			}

		});

		pwdClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also drops savedPassword so the login button will read whatever the user types
				// next.
				pwdEdit.getText().clear();
				savedPassword = "";
				pwdEdit.setFocusable(true);
				pwdEdit.setFocusableInTouchMode(true);
				pwdEdit.requestFocus();
			}
		});

		quickLoginTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackFacade.nodeLog(activity, "click_rastar_account_accountreg");
				// Logs the click, then switches the host to the "account" page.
				openAccountPage(activity, host);
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemUtils.isHuawei()) {
					KeyboardUtils.hideKeyboard(activity, loginBtn);
				}
				String username, password;
				// An empty or blank name stops with a toast. lastUserName is replaced by the field
				// text unless it is a phone number whose mask still equals the field, so an
				// untouched masked name logs in with the real number.
				if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
					showToast("请输入用户名！");
					return;
				} else {
					if (TextUtils.isEmpty(lastUserName) || !SystemUtils.isPhoneNumber(lastUserName) || !SystemUtils
							.maskPhoneNumber(lastUserName).equals(userNameEdit.getText().toString().trim())) {
						lastUserName = userNameEdit.getText().toString().trim();
					}
				}
				// A saved password longer than 20 characters is sent as is; otherwise the trimmed
				// field text is used.
				if (savedPassword.length() > 20) {
					password = savedPassword;
				} else {
					password = pwdEdit.getText().toString().trim();
				}

				if (TextUtils.isEmpty(password)) {
					showToast("请输入密码！");
					return;
				} else {
					username = lastUserName;
				}
				TrackFacade.nodeLog(activity, "click_rastar_account_login");
				// The user name is lower-cased before it is passed to the presenter.
				loginCallback.login(username.toLowerCase(), password);
			}

		});

		findPwdTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackFacade.nodeLog(activity, "click_rastar_account_forget");
				// Logs the click and switches the host to the "pwdMain" page.
				host.reloadPage("pwdMain");
			}

		});
	}

	@Override
	public void onLoginResult(String token) {

	}

	@Override
	public void setLoginCallback(LoginCallback callback) {
		loginCallback = callback;
	}

	@Override
	public void onFailed(int code, String message) {

	}

	@Override
	public void onError(int code, String message) {


	}

	@Override
	public void loadHelpId(String taskId) {
		// 是否显示帮助的接口，若成功则透出帮助 icon
		if (activity != null && helpIcon.getVisibility() == View.GONE) {
			TrackFacade.reportError(activity, new BaseHttpCallback() {
				@Override
				public void onDataReceived(HttpResponse response) {
					if (HttpURLConnection.HTTP_OK == response.statusCode) {
						if (!TextUtils.isEmpty(response.body)) {
							try {
								JSONObject json = new JSONObject(response.body);
								if (json.has("id")) {
									helpId = json.getString("id");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						helpIcon.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void handleError(int errorCode, String message) {}
			});
		}
	}

	@Override
	public RastarLoginView release() {
		lastLoginToken = null;
		loginCallback.onDestroy();
		return super.release();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void showMessage(String msg) {
		super.showMessage(msg);
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
	}
}

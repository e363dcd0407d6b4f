/*
 * Login, registration and password-reset forms live in one layout, and the activity shows one at a
 * time by toggling the visibility of three LinearLayouts and changing the title text. onClick
 * checks the visible form's input, then starts a worker thread that calls the API. The thread
 * stores the reply in a shared field (jsonObject or apiBackDataStatus) and posts a code to
 * handler: 0 for login, 1 for reset, 2 for register, 4 for a failed or offline request. handler
 * runs on the activity's thread, reads that field and updates the UI. isNotLoginPage decides
 * whether cancel goes back to the login form or closes the activity.
 */
package com.drabetro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.User;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.EditPasswordView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroLoginActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    private TextView title_tv;
    private Button send_btn, cancel_btn;

    private LinearLayout setting_forget_layout;
    private EditText setting_forget_name_et, setting_forget_email_et;

    private LinearLayout setting_register_layout;
    private EditText setting_register_email_et;
    private EditText setting_register_name_et;
    private EditPasswordView setting_register_password_et;
    private TextView setting_register_agreeTv;
    private CheckBox agree_checkbox;
    /**
     * Mirrors agree_checkbox so the register handler can check consent without reading the view;
     * the checkbox listener keeps it in step.
     */
    private boolean isAgreeChecked = true;

    private LinearLayout setting_login_layout;
    private EditText setting_login_name_et;
    private EditText setting_login_password_et;
    private TextView register_new_account;
    private TextView setting_login_lostPassTv;

    /**
     * Set true only when the forgotten-password link opens the reset form; the cancel button reads
     * it, and it is reset to false whenever the login form is shown again.
     */
    private boolean isNotLoginPage = false;

    /**
     * Written by a worker thread before it sends code 0 or 2, then read by handler once that
     * message arrives, so the write comes before the read.
     */
    JSONObject jsonObject = null;
    private User user;
    /**
     * Result of a password-reset request, handed from the worker thread to handler case 1 in the
     * same way as jsonObject.
     */
    private ApiBackDataStatus apiBackDataStatus;
    /**
     * Maximum lengths MyTextWatcher enforces: 15 for the name fields and 20 for the login
     * password. The registration password field has no watcher attached.
     */
    private int NAME_LENGTH = 15, PASSWORD_LENGTH = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with CloseMe; onDestroy removes it again, so the two calls must
        // stay paired.
        CloseMe.add(DrabeTroLoginActivity.this);

        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        send_btn = (Button) findViewById(R.id.send_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        cancel_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        // The header's send button has no role on these forms and is hidden; its click still
        // reaches onClick but matches no case.
        send_btn.setVisibility(View.GONE);

        setting_register_layout = (LinearLayout) findViewById(R.id.setting_register_layout);
        setting_register_email_et = (EditText) findViewById(R.id.setting_register_email_et);
        setting_register_name_et = (EditText) findViewById(R.id.setting_register_name_et);
        setting_register_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH));
        setting_register_password_et = (EditPasswordView) findViewById(R.id.setting_register_password_et);
        setting_register_agreeTv = (TextView) findViewById(R.id.setting_register_agreeTv);
        setting_register_agreeTv.setOnClickListener(this);
        Button setting_register_btn = (Button) findViewById(R.id.setting_register_btn);
        setting_register_btn.setOnClickListener(this);
        agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
        // Seeds the flag from the checkbox's initial state so it is correct even if the user never
        // touches the box.
        isAgreeChecked = agree_checkbox.isChecked();
        agree_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAgreeChecked = true;
                } else {
                    isAgreeChecked = false;
                }
            }
        });

        setting_login_layout = (LinearLayout) findViewById(R.id.setting_login_layout);
        setting_login_name_et = (EditText) findViewById(R.id.setting_login_name_et);
        setting_login_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH));
        setting_login_password_et = (EditText) findViewById(R.id.setting_login_password_et);
        setting_login_password_et.addTextChangedListener(new MyTextWatcher(PASSWORD_LENGTH));
        register_new_account = (TextView) findViewById(R.id.register_new_account);
        setting_login_lostPassTv = (TextView) findViewById(R.id.setting_login_lostPassTv);
        setting_login_lostPassTv.setOnClickListener(this);
        register_new_account.setOnClickListener(this);
        Button setting_login_btn = (Button) findViewById(R.id.setting_login_btn);
        setting_login_btn.setOnClickListener(this);

        setting_forget_layout = (LinearLayout) findViewById(R.id.setting_forget_layout);
        setting_forget_name_et = (EditText) findViewById(R.id.setting_forget_name_et);
        setting_forget_name_et.addTextChangedListener(new MyTextWatcher(NAME_LENGTH));
        setting_forget_email_et = (EditText) findViewById(R.id.setting_forget_email_et);
        Button setting_forget_up_btn = (Button) findViewById(R.id.setting_forget_up_btn);
        setting_forget_up_btn.setOnClickListener(this);

        // Chooses the starting form: 0 shows login, 1 shows register. Any other value, including
        // the default 2 when the extra is absent, leaves visibility as the layout XML defines it.
        int page = getIntent().getIntExtra("isRegistActivity", 2);
        if (page == 0) {// 从登录入口进入
            setting_login_name_et.requestFocus();
            isNotLoginPage = false;
            setting_forget_layout.setVisibility(View.GONE);
            setting_register_layout.setVisibility(View.GONE);
            setting_login_layout.setVisibility(View.VISIBLE);
            title_tv.setText(getString(R.string.userLogin));
        } else if (page == 1) {// 从注册入口进入
            isNotLoginPage = false;
            setting_register_name_et.requestFocus();
            setting_forget_layout.setVisibility(View.GONE);
            setting_login_layout.setVisibility(View.GONE);
            setting_register_layout.setVisibility(View.VISIBLE);
            title_tv.setText(getString(R.string.userRegister));
        }

        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open on entry. It is hidden explicitly on cancel and before
        // finish() on a successful login or registration.
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // 当前页面是登录 点击取消关闭页面 其余的点取消只变成登录界面
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any view in the window gives the same window token, so the login name field
                // works here whichever form is showing.
                imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
                // From the reset form, cancel returns to login. From login, or from a register
                // form reached without the reset link, it closes the activity.
                if (isNotLoginPage) {
                    isNotLoginPage = false;
                    setting_register_layout.setVisibility(View.GONE);
                    setting_forget_layout.setVisibility(View.GONE);
                    setting_login_layout.setVisibility(View.VISIBLE);
                    title_tv.setText(getString(R.string.userLogin));
                } else {
                    finish();
                }
                break;
            case R.id.setting_register_agreeTv:
                Intent intent = new Intent();
                intent.putExtra("aboutType", 1);
                intent.setClass(DrabeTroLoginActivity.this, DrabeTroAboutUs.class);
                startActivity(intent);
                break;
            case R.id.setting_register_btn:
                final String register_name = setting_register_name_et.getText().toString();
                final String register_email = setting_register_email_et.getText().toString();
                final String register_password = setting_register_password_et.getText().toString();

                // Checks run in order, and the first failure shows a toast, focuses the field and
                // returns without a request. For example, the password "abc12" (5 characters)
                // passes the empty check but stops at the length check before checkPassword runs.
                if (Tool.isStringDataNull(register_name)) {
                    setting_register_name_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userNameNotNull));
                    return;
                } else if (Tool.isStringDataNull(register_email)) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userEmailNotNull));
                    setting_register_email_et.requestFocus();
                    return;
                } else if (!Tool.checkEmail(register_email)) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userEmailNotIllegal));
                    setting_register_email_et.requestFocus();
                    return;
                } else if (Tool.isStringDataNull(register_password)) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userPassWordNotNull));
                    setting_register_password_et.requestFocus();
                    return;
                } else if (register_password.length() < 6) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userPassWordNotLowsix));
                    setting_register_password_et.requestFocus();
                    return;
                } else if (!Tool.checkPassword(register_password)) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userPassWordNotIllegal));
                    setting_register_password_et.requestFocus();
                    return;
                } else if (!isAgreeChecked) {
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.toAgreeDisclaimer));
                    agree_checkbox.requestFocus();
                    return;
                }

                // The network call runs off the main thread, which Android requires. Success sends
                // code 2 after storing the reply in jsonObject. No connection or an ApiException
                // sends code 4, so the user always sees a toast for those outcomes.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        if (Tool.isInternet(DrabeTroLoginActivity.this)) {
                            try {
                                jsonObject = DrabeTro.getApi().requestToRegister(register_name, register_email,
                                        register_password);
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } catch (ApiException e) {
                                e.printStackTrace();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();

                break;
            case R.id.setting_login_btn:
                // Login only checks that both fields are non-empty; their lengths are already
                // capped by the text watchers.
                final String loginName = setting_login_name_et.getText().toString();
                final String loginPassword = setting_login_password_et.getText().toString();
                if (Tool.isStringDataNull(loginName)) {
                    setting_login_name_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userNameNotNull));
                    return;
                } else if (Tool.isStringDataNull(loginPassword)) {
                    setting_login_password_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userPassWordNotNull));
                    return;
                }

                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        if (Tool.isInternet(DrabeTroLoginActivity.this)) {
                            try {
                                jsonObject = DrabeTro.getApi().requestToLogin(loginName, loginPassword);
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } catch (ApiException e) {
                                e.printStackTrace();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
                break;
            // Shows the register form but leaves isNotLoginPage unchanged, so cancel from here
            // follows whatever value the flag already holds.
            case R.id.register_new_account:// 注册
                setting_forget_layout.setVisibility(View.GONE);
                setting_login_layout.setVisibility(View.GONE);
                setting_register_layout.setVisibility(View.VISIBLE);
                title_tv.setText(getString(R.string.userRegister));
                break;
            case R.id.setting_login_lostPassTv:// 忘记密码
                // Marks the reset form so cancel brings the user back to login instead of closing.
                isNotLoginPage = true;
                setting_forget_layout.setVisibility(View.VISIBLE);
                setting_login_layout.setVisibility(View.GONE);
                setting_register_layout.setVisibility(View.GONE);
                title_tv.setText(getString(R.string.restPassword));
                break;
            case R.id.setting_forget_up_btn:// 上传新密码
                final String setting_forget_name = setting_forget_name_et.getText().toString();
                final String setting_forget_email = setting_forget_email_et.getText().toString();

                if (Tool.isStringDataNull(setting_forget_name)) {
                    setting_forget_name_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userNameNotNull));
                    return;
                } else if (Tool.isStringDataNull(setting_forget_email)) {
                    setting_forget_email_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userEmailNotNull));
                    return;
                } else if (!Tool.checkEmail(setting_forget_email)) {
                    setting_forget_email_et.requestFocus();
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.userEmailNotIllegal));
                    return;
                }
                // This request is sent without the Tool.isInternet check the other two use; a
                // failure reaches the user only as an ApiException mapped to code 4.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            apiBackDataStatus = DrabeTro.getApi().requestToChangePassword(setting_forget_name,
                                    setting_forget_email);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (ApiException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(4);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Messages arrive on the thread that created the activity, so views can be changed here. Cases
     * 0 and 2 expect a reply with a boolean "state", a "data" value holding the user JSON, and a
     * "message" string shown when state is false.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 登录
                    try {
                        // A missing or non-boolean "state", or an unparsable "data", throws
                        // JSONException and shows the generic wrong-data toast.
                        Boolean isRightData = jsonObject.getBoolean("state");
                        if (isRightData) {
                            // getString returns a nested object's text form, so "data" parses
                            // whether it arrives as an object or as a JSON string.
                            JSONObject userJson = new JSONObject(jsonObject.getString("data"));
                            user = new User(userJson);

                            // The user is stored and the activity finished only when a User was
                            // built; otherwise no success toast is shown.
                            if (!Tool.isObjectDataNull(user)) {
                                Tool.storeUserInfo(DrabeTroLoginActivity.this, user);
                                Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.LoginSuccess));
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
                                finish();
                            }
                        } else {
                            Tool.ShowToast(DrabeTroLoginActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.wrong_data_type));
                    } catch (DataInvalidException e) {
                        Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.wrong_data_type));
                    }
                    break;
                case 1:// 获取新密码
                    // On success the login form is shown again; the server's message is shown as a
                    // toast whether the reset succeeded or not.
                    if (!Tool.isObjectDataNull(apiBackDataStatus)) {
                        if (apiBackDataStatus.isStatus()) {
                            isNotLoginPage = false;
                            setting_register_layout.setVisibility(View.GONE);
                            setting_forget_layout.setVisibility(View.GONE);
                            setting_login_layout.setVisibility(View.VISIBLE);
                            title_tv.setText(getString(R.string.userLogin));
                        }
                        Tool.ShowToast(DrabeTroLoginActivity.this, apiBackDataStatus.getMessage());
                    }
                    break;
                // Same parsing and storing as login, differing only in the success text, so a new
                // registration leaves the user signed in.
                case 2:// 注册
                    try {
                        Boolean isRightData = jsonObject.getBoolean("state");
                        if (isRightData) {
                            JSONObject userJson = new JSONObject(jsonObject.getString("data"));
                            user = new User(userJson);
                            if (!Tool.isObjectDataNull(user)) {
                                Tool.storeUserInfo(DrabeTroLoginActivity.this, user);
                                Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.RegisterSuccess));
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(setting_login_name_et.getWindowToken(), 0);
                                finish();
                            }
                        } else {
                            Tool.ShowToast(DrabeTroLoginActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.wrong_data_type));
                    } catch (DataInvalidException e) {
                        Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.wrong_data_type));
                    }
                    break;
                // Shared failure code for no connectivity and for ApiException from any of the
                // three requests.
                case 4:
                    Tool.ShowToast(DrabeTroLoginActivity.this, getString(R.string.net_isnot_response));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng analytics page session that onResume starts, so the two calls stay
        // paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        CloseMe.remove(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Caps an Editable at maxLength by deleting its last character whenever the length goes over.
     * Changing the text inside afterTextChanged runs the watcher again, so pasting 18 characters
     * into an empty name field (limit 15) causes three deletions and three toasts. The character
     * removed is the last one, not necessarily the one just typed.
     */
    class MyTextWatcher implements TextWatcher {
        int maxLength;

        public MyTextWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            // An empty field needs no trimming, and the check keeps pos from being negative.
            if (s.length() > 0) {
                int pos = s.length() - 1;
                if (s.length() > maxLength) {
                    s.delete(pos, pos + 1);
                    Toast.makeText(DrabeTroLoginActivity.this, maxLength + "个字符以内有效", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}

/*
 * Runs the login screen: the user picks client or manager, enters a name and password, and login()
 * posts them to the ads API's account login. A client's reply yields tokens that are stored, and
 * then UpgradeModel's version check runs; its callbacks below either open MainActivity or offer
 * the update. A manager's reply yields a client list that replaces the stored one before
 * ClientListActivity opens, and that flow's broadcast later closes this screen. The name, user
 * type, password and remember flag persist through UserUtils and refill the form on the next
 * start.
 */
package com.talnera.android.presenter.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.entity.Client;
import com.talnera.android.model.UpgradeModel;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.ViewUtils;
import com.talnera.android.util.exview.dialog.CustomDialog;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;
import com.talnera.android.util.net.http.HttpAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：客户或客户经理用名称和密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UpgradeModel.OnCheckListener {

    /**
     * Set only by selectUserType; any value other than UserUtils.USER_TYPE_MANAGER, null included,
     * logs in as a client.
     */
    private String userType;
    private Button clientLogin;
    private Button managerLogin;
    private EditText nameInput;
    private EditText passwordInput;
    private CheckBox rememberPassword;
    private TextView errorInfo;
    /**
     * Made with this activity, which implements the OnCheckListener callbacks at the end of the
     * class.
     */
    private UpgradeModel upgradeModel;

    /**
     * ClientListActivity sends this once a manager's client is picked.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the login screen once the manager flow has moved on.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        upgradeModel = new UpgradeModel(this);
        clientLogin = (Button) findViewById(R.id.client_login);
        // White fill while unselected and this blue while selected; selectUserType decides which
        // state shows.
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, clientLogin);
        clientLogin.setOnClickListener(this);
        managerLogin = (Button) findViewById(R.id.manager_login);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, managerLogin);
        managerLogin.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.manager_name_input);
        passwordInput = (EditText) findViewById(R.id.manager_password_input);
        rememberPassword = (CheckBox) findViewById(R.id.remember_password);
        errorInfo = (TextView) findViewById(R.id.error_info_text);
        findViewById(R.id.login_button).setOnClickListener(this);

        // Refills the form from the last saved login. The password is shown only when the remember
        // flag is on, since saveUser stores "" otherwise.
        nameInput.setText(UserUtils.getUserName());
        rememberPassword.setChecked(UserUtils.getRememberPasswordStatus());
        if (UserUtils.getRememberPasswordStatus()) {
            passwordInput.setText(UserUtils.getUserPassword());
        }
        // A stored type other than the manager one, null included, selects the client button.
        selectUserType(UserUtils.getUserType());
        // Because of the permission argument, only senders holding
        // MainActivity.BROADCAST_PERMISSION can reach the receiver.
        registerReceiver(receiver, new IntentFilter("action_manager_login_success"), MainActivity.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Keeps the two buttons acting as a toggle: exactly one is selected. The selected one shows
     * white text on the blue fill, and the other shows blue text on white.
     */
    private void selectUserType(String type) {
        userType = type;
        boolean manager = UserUtils.USER_TYPE_MANAGER.equals(type);
        clientLogin.setSelected(!manager);
        clientLogin.setTextColor(getResources().getColor(manager ? R.color.blue : R.color.white));
        managerLogin.setSelected(manager);
        managerLogin.setTextColor(getResources().getColor(manager ? R.color.white : R.color.blue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_login:
                selectUserType(UserUtils.USER_TYPE_CLIENT);
                break;
            case R.id.manager_login:
                selectUserType(UserUtils.USER_TYPE_MANAGER);
                break;
            case R.id.login_button:
                login();
                break;
        }
    }

    private void login() {
        // Only the name is trimmed; the password is sent exactly as typed, spaces included.
        final String name = nameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Either field empty shows the hint and sends nothing.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            errorInfo.setText(R.string.login_text_6);
            return;
        }
        errorInfo.setText("");
        final boolean manager = UserUtils.USER_TYPE_MANAGER.equals(userType);
        // The endpoint follows the chosen type. Both fields go into the query string, each
        // followed by "&".
        String url = "https://api.e.360.cn/2.0/account/" + (manager ? "managerLogin" : "clientLogin") + "?";
        try {
            url += "username=" + URLEncoder.encode(name, "UTF-8") + "&";
            // The request carries the form returned by UserUtils.passwordEncrypt, while saveUser
            // receives the typed text.
            url += "passwd=" + URLEncoder.encode(UserUtils.passwordEncrypt(password), "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showBaseLoading("login");
        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {
            @Override
            public void response(INetRequest req, final JSONObject obj, final boolean requestSuccess, String resultCode) {
                // Dismissed by the same "login" key used when the loading was shown, before any
                // branch runs.
                dismissBaseLoading("login");
                // The reply's UI work is posted to the main thread, because the views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed request and a reply missing a required field (the
                            // JSONException below) show the same message.
                            if (!requestSuccess) {
                                errorInfo.setText(R.string.login_text_7);
                            } else if (manager) {
                                // Every entry must carry all four fields. One missing field aborts
                                // the whole list and nothing is saved, because saving happens only
                                // after the loop.
                                JSONArray list = obj.getJSONArray("clientList");
                                List<Client> clients = new ArrayList<Client>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject o = list.getJSONObject(i);
                                    Client client = new Client();
                                    client.setUid(o.getString("uid"));
                                    client.setUserName(o.getString("userName"));
                                    client.setAccessToken(o.getString("accessToken"));
                                    client.setSessionToken(o.getString("sessionToken"));
                                    clients.add(client);
                                }
                                saveUser(name, password);
                                // Deleting before saving makes the stored list hold only this
                                // login's clients rather than merging them with a previous
                                // manager's.
                                UserUtils.deleteManagerClientList();
                                UserUtils.saveManagerClientList(clients);
                                // This screen stays open under ClientListActivity until the
                                // action_manager_login_success broadcast finishes it.
                                startActivity(new Intent(LoginActivity.this, ClientListActivity.class));
                            } else {
                                String accessToken = obj.getString("accessToken");
                                String sessionToken = obj.getString("sessionToken");
                                saveUser(name, password);
                                UserUtils.setAccessToken(accessToken);
                                UserUtils.setSessionToken(sessionToken);
                                // The state is set to logged in before the version check, so
                                // LauncherActivity opens the main screen next time even if the
                                // check never reports back.
                                UserUtils.setLoginState(true);
                                // 在进入时先检查版本更新
                                upgradeModel.checkVersion(getApplicationContext());
                                // This loading is keyed "check_app_version", and onFinish
                                // dismisses it.
                                showBaseLoading("check_app_version");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorInfo.setText(R.string.login_text_7);
                        }
                    }
                });
            }
        }, null, "", false);
    }

    /**
     * Called only after a successful reply, so a failed login leaves the stored name, type and
     * password unchanged.
     */
    private void saveUser(String name, String password) {
        UserUtils.setUserName(name);
        UserUtils.setUserType(userType);
        UserUtils.setRememberPasswordStatus(rememberPassword.isChecked());
        // An empty string marks a password that is not remembered; onCreate reads the password
        // back only when the remember flag is set.
        UserUtils.setUserPassword(rememberPassword.isChecked() ? password : "");
    }

    private void openMainActivity() {
        // Uses the same action LauncherActivity sends for a user who is already logged in.
        Intent intent = new Intent(MainActivity.ACTION_CLEAR_UI_INFO);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps the login screen off the back stack beneath the main screen.
        finish();
    }

    /**
     * Back leaves the login: MainActivity, when it asked for the login, exits on this result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent().putExtra("action_cancel_login", true));
            finish();
            // Returning true consumes Back so the default handling does not also run; other keys
            // fall through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNeedUpgrade(String version, final String url) {
        // The first button opens url in whatever app handles ACTION_VIEW and leaves the login
        // screen open. The second broadcasts ACTION_DO_NOT_UPDATE and closes the login without
        // opening MainActivity.
        CustomDialog update = new CustomDialog(this);
        update.setFirstTitle(R.string.more_text_15);
        // The version is filled into the more_text_16 string with String.format.
        update.setSecondTitle(String.format(Misc.getStrValue(R.string.more_text_16), version));
        update.setFirstButtonListener(new CustomDialog.FirstButtonListener() {
            @Override
            public void onFirstButtonClick() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }, Misc.getStrValue(R.string.more_text_17));
        update.setSecondButtonListener(new CustomDialog.SecondButtonListener() {
            @Override
            public void onSecondButtonClick() {
                sendBroadcast(new Intent(MainActivity.ACTION_DO_NOT_UPDATE));
                finish();
            }
        }, null);
        update.show();
    }

    @Override
    public void onNeedNotUpgrade() {
        // No newer version exists, so the user goes straight to the main screen.
        openMainActivity();
    }

    @Override
    public void onFailed(String msg) {
        // A failed check still lets the user in once its message has been shown.
        alertStatic(msg);
        openMainActivity();
    }

    @Override
    public void onFinish() {
        // Removes the loading that login() showed after starting checkVersion.
        dismissBaseLoading("check_app_version");
    }
}

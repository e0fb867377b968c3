/*
 * Lists the clients stored for a manager and lets the manager enter the app as one of them.
 * Tapping a row copies that client's tokens into UserUtils, marks the session as a logged-in
 * manager, then starts an UpgradeModel version check under a loading indicator. The UpgradeModel
 * callbacks decide what follows: an update dialog, or opening MainActivity with a login-success
 * broadcast. A failed check shows an alert and then takes the same MainActivity path. onFinish
 * closes the loading indicator.
 */
package com.talnera.android.presenter.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.entity.Client;
import com.talnera.android.model.UpgradeModel;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.exview.dialog.CustomDialog;

import java.util.List;

/**
 * 客户列表界面（客户经理用）
 */
public class ClientListActivity extends BaseActivity implements
        UpgradeModel.OnCheckListener {

    private UpgradeModel upgradeModel;
    private List<Client> clientList;
    private ListView listView;
    private ClientListAdapter adapter;
    /**
     * Stays false when the intent lacks the extra, so the back key then clears the stored client
     * list.
     */
    private boolean isFromMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extra = getIntent();
        if (extra != null) {
            isFromMainActivity = extra.getBooleanExtra("isFromMainActivity",
                    false);
        }
        setTitle(R.string.activity_title_client_list);
        upgradeModel = new UpgradeModel(this);
        // When this is null, no adapter or click listener is attached and the list stays empty.
        clientList = UserUtils.getManagerClientList();
        listView = (ListView) findViewById(R.id.client_list_view);
        if (clientList != null) {
            adapter = new ClientListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Without a network only an alert is shown, and no stored token or login state
                    // is changed.
                    if (!Misc.isNetworkAvailable(ClientListActivity.this)) {
                        alertStatic(Misc.getStrValue(R.string.other_3));
                    } else {
                        Client client = clientList.get(position);
                        // The && chain stops at the first setter that returns false, which skips
                        // the version check and the loading indicator. Any setters that already
                        // ran keep their new values.
                        if (UserUtils.setAccessToken(client.getAccessToken())
                                && UserUtils.setSessionToken(client
                                        .getSessionToken())
                                && UserUtils.setUserType("user_type_manager")
                                && UserUtils.setLoginState(true)) {
                            // 在进入时先检查版本更新
                            upgradeModel
                                    .checkVersion(getApplicationContext());
                            // The tag must match the one passed to dismissBaseLoading in onFinish,
                            // or the indicator is never closed.
                            showBaseLoading("check_app_version");
                        }
                    }
                }
            });
        }
    }
    
 // 显示更新对话框
    private void showUpdateDialog(final String version, final String url) {
        // Posting to the UI thread lets the dialog be built whatever thread calls onNeedUpgrade.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // use a dialog to tip the user that there are new versoin
                CustomDialog update = new CustomDialog(ClientListActivity.this);
                update.setButtonNumber(2);
                update.setFirstTitle(R.string.more_text_15);
                // The version string fills the placeholder in the more_text_16 format string.
                update.setSecondTitle(String.format(
                        Misc.getStrValue(R.string.more_text_16), version));
                update.setFirstButtonListener(new CustomDialog.FirstButtonListener() {

                    @Override
                    public void onFirstButtonClick() {
                        // The download URL goes to any activity that handles ACTION_VIEW, such as
                        // a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }, Misc.getStrValue(R.string.more_text_17));
                update.setSecondButtonListener(new CustomDialog.SecondButtonListener() {

                    @Override
                    public void onSecondButtonClick() {
                        // Declining the update broadcasts the choice and closes this screen
                        // without opening MainActivity.
                        sendBroadcast(new Intent("action_do_not_update"));
                        finish();
                    }
                }, null);
                update.show();
            }
        });
    }
    
 // 检查更新失败
    private void getUpdateFailed() {
        // After the alert this continues exactly as onNeedNotUpgrade does, so a failed check does
        // not block entry.
        alertStatic(Misc.getStrValue(R.string.other_9));
        Intent intent = new Intent("action_clear_ui_info");
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        sendBroadcast(new Intent("action_manager_login_success"));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The test reads the key code from the event rather than from the keyCode parameter. The
        // event still reaches super, so back keeps its usual behaviour.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isFromMainActivity) {
            UserUtils.deleteManagerClientList();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNeedUpgrade(String version, String url) {
        showUpdateDialog(version, url);
    }

    @Override
    public void onNeedNotUpgrade() {
        // MainActivity is opened with the action_clear_ui_info action before the login-success
        // broadcast is sent, and then this screen closes.
        Intent intent = new Intent("action_clear_ui_info");
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        sendBroadcast(new Intent("action_manager_login_success"));
        finish();
    }

    @Override
    public void onFailed(String msg) {
        getUpdateFailed();
    }

    @Override
    public void onFinish() {
        dismissBaseLoading("check_app_version");
    }

    class ClientListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return clientList.size();
        }

        @Override
        public Object getItem(int position) {
            return clientList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click listener looks clients up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view. The name is set on every call
            // so a reused row shows the right client.
            if (convertView == null) {
                convertView = Misc.inflate(ClientListActivity.this,
                        R.layout.client_list_item_layout);
            }
            Client client = clientList.get(position);
            TextView clientNameView = (TextView) convertView
                    .findViewById(R.id.client_name);
            clientNameView.setText(client.getUserName());
            return convertView;
        }
    }
}

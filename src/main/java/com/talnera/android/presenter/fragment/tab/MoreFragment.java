/*
 * Shows the signed-in client's name, id, balance and domain, and offers about, update-check and
 * logout actions for the third main tab. Client data comes from the Bundle returned by
 * MainActivity.getClientInfoMemory(). onActivityCreated first blanks the fields, then fills them
 * from that Bundle or, if it is empty, from the copy written in onSaveInstanceState. onSelected
 * refreshes the fields each time the tab is chosen. The update check runs through UpgradeModel,
 * which reports back through the OnCheckListener methods, and the field-updating methods check
 * isViewCreated() so calls made before onCreateView are ignored.
 */
package com.talnera.android.presenter.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.model.UpgradeModel;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.more.AboutActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.presenter.fragment.BaseFragment;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.exview.dialog.CustomDialog;
import com.talnera.android.util.exview.popupwindow.BottomMenu;
import com.talnera.android.util.net.http.HttpProviderWrapper;

import java.util.ArrayList;

/**
 * Tab 第三页
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, MainActivity.OnFragmentChangeListener, UpgradeModel.OnCheckListener {

    /**
     * Root of the inflated tab_view_third layout; the TextViews and rows below are looked up from
     * it in onCreateView.
     */
    private View mView;

    private TextView clientName;
    private TextView clientBalance;
    private TextView clientId;
    private TextView clientDomain;

    /**
     * Created with this fragment as its OnCheckListener, so the results of checkVersion come back
     * to onNeedUpgrade, onNeedNotUpgrade, onFailed and onFinish.
     */
    private UpgradeModel upgradeModel = new UpgradeModel(this);

    RelativeLayout aboutApp;
    RelativeLayout checkUpdate;
    RelativeLayout logout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i("MoreFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.tab_view_third, container, false);
        clientName = (TextView) mView.findViewById(R.id.client_name);
        clientName.setOnClickListener(this);
        clientId = (TextView) mView.findViewById(R.id.client_id);
        clientId.setOnClickListener(this);
        clientBalance = (TextView) mView.findViewById(R.id.client_balance);
        clientBalance.setOnClickListener(this);
        clientDomain = (TextView) mView.findViewById(R.id.client_domain);
        clientDomain.setOnClickListener(this);

        aboutApp = (RelativeLayout) mView.findViewById(R.id.about_app);
        aboutApp.setOnClickListener(this);
        checkUpdate = (RelativeLayout) mView.findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(this);
        logout = (RelativeLayout) mView.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("MoreFragment", "onDestroyView");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("MoreFragment", "onActivityCreated, ClearClient");
        // Blanking first means the labels show empty values and a zero balance when neither source
        // below has data.
        onClearClient();
        Bundle bundle = MainActivity.getClientInfoMemory();
        // Checking size() > 0 treats an empty in-memory Bundle like null, so the saved copy is
        // used instead.
        if (bundle != null && bundle.size() > 0) {
            onUpdateClient(bundle);
            Log.i("MoreFragment", "bundle:" + bundle.toString());
        } else if (savedInstanceState != null) {
            // getBundle can return null if nothing was saved under "bundle"; onUpdateClient then
            // leaves the cleared fields as they are.
            onUpdateClient(savedInstanceState.getBundle("bundle"));
            Log.d("MoreFragment", "savedInstanceState:" + savedInstanceState.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current in-memory client Bundle under the key that onActivityCreated reads
        // back; a null Bundle is stored as null.
        outState.putBundle("bundle", MainActivity.getClientInfoMemory());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_update: {
                // The loading key check_app_version must match the key passed to
                // dismissBaseLoading in onNeedNotUpgrade and onFinish.
                getMainActivity().showBaseLoading("check_app_version");
                upgradeModel.checkVersion(getActivity().getApplicationContext());
                break;
            }
            case R.id.about_app: {
                Intent about = new Intent();
                about.setClass(getActivity(), AboutActivity.class);
                getActivity().startActivity(about);
                break;
            }
            case R.id.logout:
                // An anonymous BottomMenu supplies its title and two items, a red logout item and
                // a gray cancel item, and both items dismiss the menu first.
                BottomMenu menu = new BottomMenu(getActivity()) {
                    @Override
                    public String getTitle() {
                        return Misc.getStrValue(R.string.more_text_11); // 注销当前登录吗？
                    }

                    @Override
                    public ArrayList<MenuItem> getItems() {
                        ArrayList<MenuItem> items = new ArrayList<MenuItem>();

                        BottomMenu.MenuItem logout = new BottomMenu.MenuItem(BottomMenu.MenuItem.MENU_TYPE_RED, Misc.getStrValue(R.string.more_text_10), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logout order: close the menu, clear stored user info and WebView
                                // cookies, cancel outstanding HTTP requests through
                                // HttpProviderWrapper, open LoginActivity, and then finish
                                // MainActivity, which removes it from the back stack.
                                dismiss();
                                UserUtils.clearUserInfoWhenLogout();
                                clearAPPCache();
                                Intent i = new Intent();
                                i.setClass(MoreFragment.this.getActivity(), LoginActivity.class);
                                HttpProviderWrapper.getInstance().cancel();
                                MoreFragment.this.getActivity().startActivity(i);
                                MoreFragment.this.getMainActivity().finish();
                            }
                        });
                        BottomMenu.MenuItem cancel = new BottomMenu.MenuItem(BottomMenu.MenuItem.MENU_TYPE_GRAY, Misc.getStrValue(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });

                        items.add(logout);
                        items.add(cancel);
                        return items;
                    }
                };
                menu.showAtBottom();
                break;
        }
    }

    private void clearAPPCache() {
        // Removes every cookie from the shared WebView CookieManager, so any web session cookie of
        // the logged-out user is dropped.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie(); //清除cookie
    }

    /**
     * Does nothing before the view exists or when info is null. Otherwise info must hold a numeric
     * string under "balance": a missing key gives NullPointerException and a non-number gives
     * NumberFormatException.
     */
    public void onUpdateClient(Bundle info) {

        if (isViewCreated()) {
            Log.i("MoreFragment", "onUpdateClient");
            if (info != null) {
                // info.get accepts any stored type for userName and uid; a missing key passes null
                // to String.format.
                clientName.setText(String.format(Misc.getStrValue(R.string.more_text_2), info.get("userName")));
                clientId.setText(String.format(Misc.getStrValue(R.string.more_text_3), info.get("uid")));
                // The balance string is parsed to a double and passed through Misc.scale with 2.
                // That result is put into the renminbi format, and that text is then put into
                // more_text_4. For example, "12.5" becomes Misc.scale(12.5, 2) inside both
                // formats.
                clientBalance.setText(String.format(Misc.getStrValue(R.string.more_text_4), String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2))));
                // A missing allowDomain key gives null to setText, which shows an empty field.
                clientDomain.setText(info.getString("allowDomain"));
                Log.i("MoreFragment", "name : " + info.get("userName"));
            }
        }

    }

    public void onUpBudget() {

        if (isViewCreated()) {
            Bundle info = MainActivity.getClientInfoMemory();
            if (info != null && info.containsKey("budget") && !TextUtils.isEmpty(info.getString("budget"))) {
                double budget = Double.parseDouble(info.getString("budget"));
            }

        }

    }

    /**
     * Resets all four fields to their format strings filled with empty text and a zero balance;
     * like onUpdateClient, it does nothing before the view exists.
     */
    public void onClearClient() {
        if (isViewCreated()) {
            Log.d("MoreFragment", "onClearClient");
            clientName.setText(String.format(Misc.getStrValue(R.string.more_text_2), ""));
            clientId.setText(String.format(Misc.getStrValue(R.string.more_text_3), ""));
            clientBalance.setText(String.format(Misc.getStrValue(R.string.more_text_4), String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2))));
            clientDomain.setText("");
        }
    }

    @Override
    public void onSelected() {
        // Each time the tab is selected, the fields are redrawn from the current in-memory Bundle;
        // a null Bundle leaves them unchanged.
        onUpdateClient(MainActivity.getClientInfoMemory());
    }

    @Override
    public void onUnSelected() {

    }

    @Override
    public void onNeedUpgrade(String newVersionName, String url) {
        // MainActivity shows the update dialog when it receives this broadcast
        Intent mIntent = new Intent("action_show_update_version_dialog");
        // The receiver reads these extras under the keys version_name, mandatory and url;
        // mandatory is always false from this tab.
        mIntent.putExtra("version_name", newVersionName);
        mIntent.putExtra("mandatory", false);
        mIntent.putExtra("url", url);
        getMainActivity().sendBroadcast(mIntent);
    }

    @Override
    public void onNeedNotUpgrade() {
        // The dialog and the loading indicator are touched inside runOnUiThread, so this callback
        // works from whichever thread UpgradeModel calls it.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(getMainActivity());
                // A one-button dialog titled more_text_13 with the installed version name as its
                // second title; the button gets a null listener and the label more_text_14.
                dialog.setButtonNumber(1);
                dialog.setFirstTitle(R.string.more_text_13);
                dialog.setSecondTitle(Misc.getVersionName());
                dialog.setFirstButtonListener(null, Misc.getStrValue(R.string.more_text_14));
                dialog.show();
                getMainActivity().dismissBaseLoading("check_app_version");
            }
        });

    }

    @Override
    public void onFailed(String msg) {
        // Shows the fixed other_9 text through BaseActivity.alertStatic; the msg argument is not
        // displayed.
        BaseActivity.alertStatic(Misc.getStrValue(R.string.other_9));
    }

    @Override
    public void onFinish() {
        // Closes the loading indicator opened in onClick, using the same key.
        getMainActivity().dismissBaseLoading("check_app_version");
    }
}

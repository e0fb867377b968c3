/*
 * Hosts a three-page swipe view (account, plan and more pages) kept in step with a tab bar. It
 * loads account and plan data from web requests into shared static memory and local storage, then
 * pushes that data to the pages. Network callbacks hand their page refreshes to a handler as
 * message codes. Account data goes from updateClientInfo into the static bundle, and the account
 * refresh then starts a seven-day spend load that posts the daily-estimate refresh. Plan data goes
 * from loadPlansIds to loadPlanListInfo to the plan refresh, while a permission-guarded receiver,
 * the back key and the update dialog drive re-login and exitApp.
 */
package com.talnera.android.presenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.talnera.android.R;
import com.talnera.android.entity.Keyword;
import com.talnera.android.entity.Plan;
import com.talnera.android.model.ActivityCode;
import com.talnera.android.presenter.activity.account.AccountKeywordLoadManager;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.presenter.fragment.BaseFragment;
import com.talnera.android.presenter.fragment.tab.AccountFragment;
import com.talnera.android.presenter.fragment.tab.MoreFragment;
import com.talnera.android.presenter.fragment.tab.PlanFragment;
import com.talnera.android.presenter.fragment.tab.TabSwitcherFragment;
import com.talnera.android.service.DaemonService;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.exview.dialog.CustomDialog;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;
import com.talnera.android.util.net.http.HttpAPI;
import com.talnera.android.util.net.http.HttpProviderWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TabSwitcherFragment.OnTabSelectListener {

    /**认证失效处理*/
    private boolean hasShowLoginWhenAccessTokenInvalid = false;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the activity being
     * destroyed, so a newer instance created before the old one is destroyed keeps its own
     * reference.
     */
    private static MainActivity instance = null;

    /**
     * Static, so the time of a pending first back press survives the activity being recreated;
     * zero means no first press is pending.
     */
    private static long lastBackPressTime = 0L;

    /**
     * Holds three pages; the offscreen limit set in onCreate keeps all of them alive once created,
     * so handler refreshes reach pages that are not on screen.
     */
    ViewPager mViewPager;
    ViewPagerAdapter mViewPagerAdapter;
    /**
     * Created lazily by the getters below and replaced by instantiateItem with the instances the
     * pager actually attached.
     */
    private AccountFragment accountFragment;
    private MoreFragment moreFragment;
    private TabSwitcherFragment tabSwitcherFragment;
    private PlanFragment planFragment;

    /**
     * Shared account info, keyed by the field names of the account-info response plus
     * average_day_consumption; static, so it outlives this activity, and it is read through
     * getClientInfoMemory.
     */
    private static Bundle userInfo = new Bundle();

    /**
     * Static keyword list handed out and cleared through the getter and clear method below;
     * nothing in this class adds to it.
     */
    private static List<Keyword> clientKeywordList = new ArrayList<Keyword>();

    /**
     * Set once the receiver is registered, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean hasRegisterReceiver = false;

    /**
     * Actions handled by the receiver; ACTION_CLEAR_UI_INFO is not in its filter and is only
     * checked on the intent that launches this activity.
     */
    public final static String ACTION_UPDATE_BUDGET_UI_INFO = "action_update_budget_ui_info";
    public final static String ACTION_ACCESS_TOKEN_INVALID = "action_access_token_invalid";
    public final static String ACTION_DO_NOT_UPDATE = "action_do_not_update";
    public final static String ACTION_SHOW_UPDATE_VERSION_DIALOG = "action_show_update_version_dialog";
    public final static String ACTION_CLEAR_UI_INFO = "action_clear_ui_info";
    public final static String ACTION_UPDATE_PLAN_LIST = "action_update_plan_list";
    /** Held only by apps signed as this one: the app's receivers take broadcasts from them alone. */
    public final static String BROADCAST_PERMISSION = "com.talnera.android.permission.BROADCAST";

    /**
     * 账户客户端信息刷新MESSAGE
     * */
    private final static int MESSAGE_REFRESH_CLIENT_UI = 0;

    /**
     * 推广计划客户端信息刷新MESAGE
     * */
    private final static int MESSAGE_REFRESH_PLAN_UI = 1;

    /**
     * 更新日消耗
     * */
    private final static int MESSAGE_REFRESH_CLIENT_ESTIMATE = 2;

    /**
     * 刷新客户端状态
     * */
    private final static int MESSAGE_HM_REFRESH_CLIENT_INFO = 3;

    /**
     * Registered in onCreate and unregistered in onDestroy; a registered receiver's onReceive runs
     * on the main thread, so it can call the fragments directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                String action = intent.getAction();
                if (ACTION_UPDATE_BUDGET_UI_INFO.equals(action)){
                    //更新账户余额
                    getAccountFragment().onUpBudget();
                    getMoreFragment().onUpBudget();
                }else if (ACTION_ACCESS_TOKEN_INVALID.equals(action)){
                    //Access Token失效
                    if (!hasShowLoginWhenAccessTokenInvalid){
                        // Raising the flag before starting login means repeated invalid-token
                        // broadcasts open only one login screen until onActivityResult lowers it;
                        // stored user info is cleared before the login screen opens.
                        hasShowLoginWhenAccessTokenInvalid = true;
                        alertStatic(Misc.getStrValue(R.string.access_token_invalid));
                        UserUtils.clearUserInfoWhenLogout();
                        Intent i = new Intent();
                        i.setClass(MainActivity.this, LoginActivity.class);
                        startActivityForResult(i, ActivityCode.RequestCode.ACCESSTOKEN_INVALID_LOGIN);
                    }
                }else if (ACTION_DO_NOT_UPDATE.equals(action)){
                    //不升级
                    alertStatic(Misc.getStrValue(R.string.more_text_18));
                    // Declining the update ends the whole process through exitApp(true), not just
                    // this screen.
                    exitApp(true);
                }else if (ACTION_SHOW_UPDATE_VERSION_DIALOG.equals(action)){
                    // Extras expected with ACTION_SHOW_UPDATE_VERSION_DIALOG; mandatory is false
                    // when the extra is absent.
                    String versionName = intent.getStringExtra("version_name");
                    final String url = intent.getStringExtra("url");
                    final boolean mandatory = intent.getBooleanExtra("mandatory", false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog dialog = new CustomDialog(MainActivity.this);
                            // Cancelling the dialog broadcasts ACTION_DO_NOT_UPDATE whatever
                            // mandatory is, so it exits the app the same way as declining a
                            // mandatory update.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    sendBroadcast(new Intent(ACTION_DO_NOT_UPDATE));
                                }
                            });
                            dialog.setButtonNumber(2);
                            dialog.setFirstTitle(R.string.more_text_15);
                            dialog.setSecondTitle(String.format(Misc.getStrValue(R.string.more_text_16), versionName));
                            dialog.setFirstButtonListener(new CustomDialog.FirstButtonListener() {
                                @Override
                                public void onFirstButtonClick() {
                                    // Opens the update link in whichever app handles a view
                                    // intent, then dismisses the "check_app_version" indicator,
                                    // the same key the second button dismisses.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    MainActivity.this.startActivity(intent);
                                    dismissBaseLoading("check_app_version");
                                }
                            },Misc.getStrValue(R.string.more_text_17));
                            dialog.setSecondButtonListener(new CustomDialog.SecondButtonListener() {
                                @Override
                                public void onSecondButtonClick() {
                                    //不升级
                                    if (mandatory){
                                        sendBroadcast(new Intent(ACTION_DO_NOT_UPDATE));
                                    }
                                    dismissBaseLoading("check_app_version");
                                }
                            },null);
                            dialog.show();
                        }
                    });
                }else if (ACTION_UPDATE_PLAN_LIST.equals(action)) {
                    //更新推广计划列表
                    loadPlansIds();
                }
            }
        }
    };

    /**
     * Bound to the thread that constructs the activity, the main thread, so messages posted from
     * network callbacks are handled there and may touch the pages.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_REFRESH_CLIENT_UI:
                    // Account pages are cleared and redrawn from the shared bundle, then the
                    // seven-day spend load starts, which later posts
                    // MESSAGE_REFRESH_CLIENT_ESTIMATE.
                    getAccountFragment().onClearClient();
                    Log.d("MoreFragment", "MESSAGE_REFRESH_CLIENT_UI ClearClient");
                    getMoreFragment().onClearClient();

                    getAccountFragment().onUpdateClient();
                    getMoreFragment().onUpdateClient(getClientInfoMemory());
                    estimateBalanceDay();
                    break;
                case MESSAGE_REFRESH_PLAN_UI:{
                    // The plans can arrive before the pager has attached the plan tab; they are
                    // shown once it has.
                    if (!getPlanFragment().isViewCreated()) {
                        // Reposts itself every 100 ms for as long as the plan page has no view.
                        sendEmptyMessageDelayed(MESSAGE_REFRESH_PLAN_UI, 100);
                        break;
                    }
                    getPlanFragment().onClearPlan();
                    // The id array is set by loadPlansIds in the response that led to this
                    // refresh; when it is null, consumption loading is skipped but the plan list
                    // is still redrawn.
                    if (getPlanFragment().getPlanIdArray() != null){
                        Log.i("MainActivity", getPlanFragment().getPlanIdArray().toString());
                        getPlanFragment().loadPlanListConsumption(getPlanFragment().getPlanIdArray(), true);
                        getPlanFragment().loadPlanListConsumption(getPlanFragment().getPlanIdArray(), false);
                    }
                    getPlanFragment().onUpdatePlan();
                }
                    break;
                case MESSAGE_REFRESH_CLIENT_ESTIMATE:
                    // Posted by estimateBalanceDay once average_day_consumption has been stored.
                    getAccountFragment().onUpdateEstimateConsumptionDays();
                    break;
                case MESSAGE_HM_REFRESH_CLIENT_INFO:{
                    // Posted at the start of every account-info response, success or not, to stop
                    // the account page's refreshing state.
                    getAccountFragment().stopRefreshing();
                }break;
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setShowTitleBar(false);
        mViewPager = (ViewPager)findViewById(R.id.main_view_pager);
        // With three pages, a limit of two on each side keeps every page attached once created, so
        // none is torn down while swiping.
        mViewPager.setOffscreenPageLimit(2);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        // After a restore the fragment manager has already recreated the tab bar, so it is reused;
        // a new one is added only when none is found.
        tabSwitcherFragment = (TabSwitcherFragment) getSupportFragmentManager().findFragmentById(R.id.tab_switcher);
        if (tabSwitcherFragment == null) {
            tabSwitcherFragment = (TabSwitcherFragment) Fragment.instantiate(this, TabSwitcherFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(R.id.tab_switcher, tabSwitcherFragment, null).commit();
        }
        // Two-way link: tab taps reach the pager through onTabSelected, and swipes reach the tab
        // bar as the pager's page-change listener.
        tabSwitcherFragment.setOnTabSelectListener(this);
        mViewPager.setOnPageChangeListener(tabSwitcherFragment);

        // Creates the three page instances up front so receiver and handler calls have objects
        // even before the pager asks for them.
        getAccountFragment();
        getPlanFragment();
        getMoreFragment();

        setTitle(R.string.app_name);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_BUDGET_UI_INFO);
        filter.addAction(ACTION_ACCESS_TOKEN_INVALID);
        filter.addAction(ACTION_DO_NOT_UPDATE);
        filter.addAction(ACTION_SHOW_UPDATE_VERSION_DIALOG);
        filter.addAction(ACTION_UPDATE_PLAN_LIST);
        // Only senders holding BROADCAST_PERMISSION are delivered to the receiver.
        registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
        hasRegisterReceiver = true;
        //android守护服务开启
        Intent intent_daemon = new Intent();
        // Starts the daemon service; exitApp(true) stops it with an intent built the same way.
        intent_daemon.setAction("_ANDROID_DAEMON_SERVICE");
        intent_daemon.setClass(this, DaemonService.class);
        startService(intent_daemon);
        // The launch intent decides whether the pages are wiped and the plans reloaded.
        checkUpdateClientInfo(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityCode.RequestCode.ACCESSTOKEN_INVALID_LOGIN://登录返回
                // Lowered whatever the result, so a later invalid-token broadcast can open login
                // again.
                hasShowLoginWhenAccessTokenInvalid = false;
                if (data != null ){
                    // The login screen reports a cancelled login through this extra, and the app
                    // then exits instead of staying without a valid token.
                    if (data.getBooleanExtra("action_cancel_login", false)){//操作取消，直接退出程序
                        exitApp(true);
                    }
                }
                break;
        }
    }


    //账单预估 近7天消费/7
    private void estimateBalanceDay(){
        // The window is the last seven days ending now: 7*24*60*60*1000 = 604,800,000 ms, which
        // fits in an int before being widened to long.
        long today = new Date().getTime();
        long sevenDays = 7 * 24 * 60 * 60 * 1000;//7天时间
        long startTime = today - sevenDays;
        if (startTime > 0){
            String startDate = Misc.dateFormat(startTime, "yyyy-MM-dd");
            String endDate = Misc.dateFormat(today, "yyyy-MM-dd");
            AccountKeywordLoadManager manager = new AccountKeywordLoadManager(
                    startDate,
                    endDate,
                    new AccountKeywordLoadManager.OnLoadAccountKeywordDataListener() {
                        @Override
                        public void onSuccess(List<Keyword> keywords) {
                            // Sums each keyword's total cost and divides by 7: costs 70.0 and 14.0
                            // give 84.0 / 7 = 12.0, stored as the string "12.0".
                            int size = keywords.size();
                            double cost = 0f;
                            for (int i = 0; i < size; i++){
                                Keyword keyword = keywords.get(i);
                                cost += keyword.getTotalCost();
                            }
                            double balanceDay = cost / 7f;
                            getClientInfoMemory().putString("average_day_consumption", balanceDay + "");//近7天平均日消耗
                            handler.sendEmptyMessage(MESSAGE_REFRESH_CLIENT_ESTIMATE);
                        }

                        @Override
                        public void onError() {
                            // On error only a message is shown; the stored average keeps its
                            // previous value and no estimate refresh is posted.
                            alertStatic(Misc.getStrValue(R.string.other_4));
                        }

                        @Override
                        public void onEmpty() {
                            // No keyword data counts as a zero average, and the refresh is still
                            // posted so the page shows it.
                            getClientInfoMemory().putString("average_day_consumption", "0");//近7天平均日消耗
                            handler.sendEmptyMessage(MESSAGE_REFRESH_CLIENT_ESTIMATE);
                        }
                    }
            );
            manager.startLoadClientKeywordCount();
        }
    }

    /**
     * 加载并更新客户端账户信息
     * */
    public void updateClientInfo(){
        // Each show of a loading indicator is paired with a dismiss under the same key in the
        // response callback.
        showBaseLoading("loading_client_info");
        String url = "https://api.e.360.cn/2.0/account/getInfo?";
        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_GET_REQUEST, new INetResponse() {
            @Override
            public void response(INetRequest req, JSONObject obj, boolean requestSuccess, String resultCode) {
                // Posted before any success check so the refreshing state also stops on failure.
                handler.sendEmptyMessage(MESSAGE_HM_REFRESH_CLIENT_INFO);
                dismissBaseLoading("loading_client_info");
                if (requestSuccess){
                    Bundle info = getClientInfoMemory();
                    try {
                        // getString throws when any of these six keys is missing; the whole shared
                        // bundle is then cleared and no account refresh is posted.
                        info.putString("uid", obj.getString("uid"));
                        info.putString("resources", obj.getString("resources"));
                        info.putString("budget", obj.getString("budget"));
                        info.putString("balance", obj.getString("balance"));
                        info.putString("userName", obj.getString("userName"));
                        info.putString("allowDomain", obj.getString("allowDomain"));
                        handler.sendEmptyMessage(MESSAGE_REFRESH_CLIENT_UI);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        clearuserInfoMemory();
                    }

                }
            }
        }, null, "", true);
    }

    /**
     * 加载账户的推广计划id集合
     * */
    private void loadPlansIds(){
        showBaseLoading("loading_client_plan_ids");
        String url = "https://api.e.360.cn/2.0/account/getCampaignIdList?";
        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {
            @Override
            public void response(INetRequest req, JSONObject obj, boolean requestSuccess, String resultCode) {
                dismissBaseLoading("loading_client_plan_ids");
                // Needs both a successful request and a campaignIdList key; otherwise nothing
                // changes and no plan refresh follows.
                if (requestSuccess && obj.has("campaignIdList")){
                    try {

                        JSONArray campaignIdList = obj.getJSONArray("campaignIdList");
                        if (campaignIdList != null){
                            // Stored on the plan page before the details are loaded, because the
                            // plan refresh reads it back to load consumption.
                            getPlanFragment().setPlanIdArray(campaignIdList);
                            loadPlanListInfo(campaignIdList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, "", true);
    }

    /**
     * 加载账户的推广计划信息
     * @param idList 注意字符编码
     * */
    private void loadPlanListInfo(JSONArray idList){
        showBaseLoading("loading_client_plan_list_info");
        String url = "https://api.e.360.cn/2.0/campaign/getInfoByIdList?";
        try {
            // The JSON text of the id array is URL-encoded as one query value, for example [1,2]
            // becomes %5B1%2C2%5D.
            url += "idList=" + URLEncoder.encode(idList.toString(), "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {
            @Override
            public void response(INetRequest req, JSONObject obj, boolean requestSuccess, String resultCode) {
                dismissBaseLoading("loading_client_plan_list_info");
                if (requestSuccess && obj.has("campaignList")){
                    try {
                        JSONArray list = obj.getJSONArray("campaignList");
                        List<Plan> plans = new ArrayList<Plan>();
                        // Each campaign entry must carry all ten fields read below; one missing
                        // field throws and drops the whole batch, so neither store is touched.
                        for (int i = 0, size = list.length(); i < size; i++){
                            JSONObject o = list.getJSONObject(i);
                            Plan plan = new Plan();
                            plan.setAddTime(o.getString("addTime"));
                            plan.setBudget(o.getDouble("budget"));
                            plan.setEndDate(o.getString("endDate"));
                            plan.setId(o.getString("id"));
                            plan.setName(o.getString("name"));
                            plan.setRegion(o.getString("region"));
                            plan.setSchedule(o.getString("schedule"));
                            plan.setStartDate(o.getString("startDate"));
                            plan.setStatus(o.getString("status"));
                            plan.setUpdateTime(o.getString("updateTime"));
                            plans.add(plan);
                        }
                        // The yesterday and today stores are both replaced with the same freshly
                        // loaded list before the plan refresh is posted.
                        UserUtils.deleteClientYesterdayPlanList();
                        UserUtils.deleteClientTodayPlanList();
                        UserUtils.saveClientYesterdayPlanList(plans);
                        UserUtils.saveClientTodayPlanList(plans);
                        handler.sendEmptyMessage(MESSAGE_REFRESH_PLAN_UI);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, "", true);
    }

    private void checkUpdateClientInfo(Intent intent){
        Log.i("AccountFragment", "checkUpdateClientInfo()");
        // Only a launch intent with ACTION_CLEAR_UI_INFO clears the three pages and reloads plan
        // ids; account info is not reloaded here.
        if (intent != null && ACTION_CLEAR_UI_INFO.equals(intent.getAction())){
            getAccountFragment().onClear();
            getPlanFragment().onClearPlan();
            Log.d("MoreFragment", "checkUpdateClientInfo ClearClient");
            getMoreFragment().onClearClient();
            loadPlansIds();
        }
    }

    private void exitApp(boolean init_state){
        // true ends the process: it stops the daemon and the HTTP provider, finishes, then calls
        // System.exit(0); false only sends the task to the background and keeps the process alive.
        if (init_state){
            //android守护服务关闭
            Intent intent_daemon = new Intent();
            intent_daemon.setAction("_ANDROID_DAEMON_SERVICE");
            intent_daemon.setClass(this, DaemonService.class);
            stopService(intent_daemon);
            HttpProviderWrapper.getInstance().stop();
            finish();
            System.exit(0);
        }else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
        if (hasRegisterReceiver){
            unregisterReceiver(receiver);
        }
    }

    /**
     * 处理返回键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 3000 ms of the first backgrounds the app and resets the
            // timer; otherwise a hint toast is shown and the time recorded, so presses at t and
            // t+2500 ms background it, but t+3500 ms shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime <= 3000) {
                exitApp(false);
                lastBackPressTime = 0L;
            }else{
                Misc.showToast(this, Misc.getStrValue(R.string.other_6));
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 获取当前用户账户信息
     * */
    public static Bundle getClientInfoMemory(){
        // Recreated lazily because clearuserInfoMemory sets the field to null; callers that kept
        // the old bundle hold a cleared one.
        if (userInfo == null){
            userInfo = new Bundle();
        }
        return userInfo;
    }

    public static void clearuserInfoMemory(){
        if (userInfo != null){
            // Clears the contents and then drops the reference, so the next getClientInfoMemory
            // returns a new empty bundle.
            userInfo.clear();
            userInfo = null;
        }
    }

    public static List<Keyword> getClientKeywordList(){
        // Same lazy pattern as the info bundle: recreated after clearClientKeywordList nulls it.
        if (clientKeywordList == null){
            clientKeywordList = new ArrayList<Keyword>();
        }
        return clientKeywordList;
    }

    public static void clearClientKeywordList(){
        if (clientKeywordList != null){
            clientKeywordList.clear();
            clientKeywordList = null;
        }
    }

    private
    AccountFragment getAccountFragment(){
        // Lazily created; instantiateItem may later replace it with the instance the pager
        // restored.
        if (accountFragment == null){
            accountFragment = new AccountFragment();
        }
        return accountFragment;
    }

    private
    MoreFragment getMoreFragment(){
        if (moreFragment == null){
            moreFragment = new MoreFragment();
        }
        return moreFragment;
    }
    private
    PlanFragment getPlanFragment(){
        if (planFragment == null){
            planFragment = new PlanFragment();
        }
        return planFragment;
    }
    

    @Override
    public void onTabReselected(int position) {

    }
    @Override
    public void onTabSelected(int position) {
        // Moves the pager, and the pager's page change then reaches the tab bar through its
        // listener.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }
    public interface OnFragmentChangeListener{
        public void onUnSelected();
        public void onSelected();
    }

    /**
     * Maps position 0 to the account page, 1 to the plan page and any other position to the more
     * page, with getCount fixed at 3.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter{
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment = null;
            if (i == 0){
                fragment = getAccountFragment();
            }else if (i == 1){
                fragment = getPlanFragment();
            }else {
                fragment = getMoreFragment();
            }
            Bundle bundle = new Bundle();
            // Each page gets argument "key" equal to its 1-based position: 1, 2 or 3.
            bundle.putInt("key", i+1);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager shows the fragments it kept; the fields point at them.
            Object fragment = super.instantiateItem(container, position);
            // The casts rely on positions 0, 1 and 2 holding these types, matching getItem.
            if (position == 0) accountFragment = (AccountFragment) fragment;
            else if (position == 1) planFragment = (PlanFragment) fragment;
            else moreFragment = (MoreFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}

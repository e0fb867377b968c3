/*
 * Keeps the signed-in user's account state on the device and builds keyword report requests.
 * Account fields such as name, password, type, tokens, email, mobile and a few flags are keys in
 * one private SharedPreferences file. Each setter commits synchronously and returns whether the
 * write succeeded, and each getter supplies a default when its key is absent. Manager client lists
 * and the yesterday and today plan lists go into local tables through DB: they are written from
 * entity getters as string maps and rebuilt into entities from Row values. The two clearing
 * routines wipe those tables, the in-memory data held by MainActivity and the stored keys in one
 * pass, and every preference access needs BaseActivity.getInstance() to return a live context.
 */
package com.talnera.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnera.android.entity.Client;
import com.talnera.android.entity.Plan;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.database.DB;
import com.talnera.android.util.database.Row;
import com.talnera.android.util.database.Rows;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;
import com.talnera.android.util.net.http.HttpAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class UserUtils {

    /**
     * Values stored under the USER_TYPE key; USER_TYPE_CLIENT is also what getUserType returns
     * when nothing has been stored.
     */
    public static final String USER_TYPE_CLIENT = "user_type_client";
    public static final String USER_TYPE_MANAGER = "user_type_manager";

    /**
     * Name of the preferences file shared by every key below and by any free-form tag passed to
     * setCache.
     */
    private static final String USER_INFO = "user_info";
    private static final String LOGIN_STATE = "login_state";
    private static final String USER_NAME = "user_name";
    private static final String USER_PASSWORD = "user_password";
    private static final String USER_TYPE = "user_type";
    private static final String REMEMBER_PASSWORD_STATE = "remember_password_state";
    private static final String FIRST_TIME_LOGIN = "first_time_login";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String SESSION_TOKEN = "session_token";

    /**
     * These three keys have no dedicated setters; callers read and write them through setCache and
     * getCache, and both clearing routines blank them.
     */
    public static final String ACCESS_TOKEN_TIME = "access_token_time";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_TOKEN_TIME = "refresh_token_time";

    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";

    /**
     * Table names handed to DB, so the yesterday and today plan lists live in separate tables with
     * the same columns.
     */
    private static final String CLIENT_PLAN_DB_YESTERDAY = "plan_yesterday";
    private static final String CLIENT_PLAN_DB_TODAY = "plan_today";

    /**
     * commit() writes to disk before returning, and its result is passed back, so false means the
     * flag was not saved.
     */
    public static boolean setFirstTimeLogin(boolean status){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean(FIRST_TIME_LOGIN, status).commit();
    }

    /**
     * Defaults to true, so a fresh install counts as a first login until something stores false;
     * clearSoftwareData sets it back to true.
     */
    public static boolean getFirstTimeLogin(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(FIRST_TIME_LOGIN, true);
    }

    public static boolean setUserType(String userType){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(USER_TYPE, userType).commit();
    }

    /**
     * Falls back to USER_TYPE_CLIENT when no type has been stored, which clearUserInfoWhenLogout
     * relies on when choosing whether to keep the password.
     */
    public static String getUserType(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(USER_TYPE, USER_TYPE_CLIENT);
    }

    public static boolean setRememberPasswordStatus(boolean status){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean(REMEMBER_PASSWORD_STATE, status).commit();
    }

    /**
     * Defaults to true, so remembering the password is on until it is explicitly turned off.
     */
    public static boolean getRememberPasswordStatus(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(REMEMBER_PASSWORD_STATE, true);
    }

    public static boolean setLoginState(boolean loginState){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean(LOGIN_STATE, loginState).commit();
    }

    /**
     * False when never set, so a new install starts logged out.
     */
    public static boolean getLoginState(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean(LOGIN_STATE, false);
    }

    public static boolean setUserName(String userName){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(USER_NAME, userName).commit();
    }

    public static String getUserName(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(USER_NAME, "");
    }

    public static boolean setUserPassword(String userPassword){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(USER_PASSWORD, userPassword).commit();
    }

    /**
     * Returns "" both when no password was ever stored and after a logout or reset has blanked it.
     */
    public static String getUserPassword(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(USER_PASSWORD, "");
    }


    public static boolean setAccessToken(String accessToken){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(ACCESS_TOKEN, accessToken).commit();
    }

    public static String getAccessToken(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(ACCESS_TOKEN, "");
    }

    public static boolean setSessionToken(String sessionToken){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(SESSION_TOKEN, sessionToken).commit();
    }

    public static String getSessionToken(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(SESSION_TOKEN, "");
    }

    /**
     * The tag is used as the raw key in the same file as the named fields, so a tag equal to one
     * of them, such as "access_token", reads or overwrites that field.
     */
    public static boolean setCache(String tag, String cache){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(tag, cache).commit();
    }

    /**
     * Returns "" for a tag that was never stored or has been blanked.
     */
    public static String getCache(String tag){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(tag, "");
    }

    public static boolean setEmail(String email){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(EMAIL, email).commit();
    }

    public static String getEmail(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(EMAIL, "");
    }

    public static boolean setMobile(String mobile){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putString(MOBILE, mobile).commit();
    }

    public static String getMobile(){
        SharedPreferences sp = BaseActivity.getInstance().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(MOBILE, "");
    }



    /**
     * Returns null when getAesEncrypt throws, because the exception is only printed; for a
     * successful call the result is always 64 hex characters.
     */
    public static String passwordEncrypt(String source){
        String encryptingCode = null;
        try {
            // first 16 chars are the AES key, the rest the IV
            encryptingCode = UserUtils.getAesEncrypt(source, "PLACEHOLDER_AES_KEY_AND_IV_32CHR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptingCode;
    }

    /**
     * Returns the MD5 digest of the text as 32 lowercase hex characters, or null if the MD5
     * algorithm is unavailable. getBytes() here uses the platform default charset.
     */
    public static String getMd5(String pass){
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F' };
        byte[] inbyte = pass.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inbyte);

            // The digest is 16 bytes, so str holds 32 characters. For byte 0xAB (int -85 after
            // sign extension), shifting and masking gives 0xA for 'a', and the low mask gives 0xB
            // for 'b'. Both indexes are masked with 0xf, so only the first 16 entries of hexDigits
            // are ever reached.
            byte[] md2 = md.digest();
            char str[] = new char[md2.length * 2];
            int k = 0;
            for (int i = 0; i < md2.length; i++) { // 从第一个字节开始，对MD5的每一个字节转换成16进制字符的转换
                byte byte0 = md2[i]; // 取第i个字节
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高4位的数字转换;>>>为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低4位的数字转换
            }

            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the password to 32 hex characters and then encrypts it with AES in CBC mode. The 32
     * characters are 32 UTF-8 bytes, an exact multiple of the 16-byte block that NoPadding
     * requires, so the output is 32 bytes and 64 hex characters. The secret must be at least 16
     * characters or substring throws, and the AES key and the IV each need their 16 characters to
     * be 16 UTF-8 bytes. Any failure is thrown to the caller.
     */
    public static String getAesEncrypt(String password, String secretkey) throws Exception {
        // The IV is read before secretkey is reassigned. Swapping these two lines would take the
        // IV from the already shortened 16-character key and leave it empty.
        String iv = secretkey.substring(16);
        secretkey = secretkey.substring(0, 16);

        //md5加密
        password = getMd5(password);

        SecretKeySpec keyspec = new SecretKeySpec(secretkey.getBytes("UTF-8"), "AES");
        IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));

        // The IV is fixed, so the same password always produces the same hex output, and results
        // can be compared as plain strings.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        byte[] encrypted = cipher.doFinal(password.getBytes("UTF-8"));
        return bytesToHexString(encrypted);


    }

    /**
     * Masking with 0xFF turns a signed byte into 0 to 255 before formatting, so byte -1 becomes
     * "ff" instead of a sign-extended value. Single digits get a leading zero, so 5 becomes "05"
     * and every byte contributes exactly two characters.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }

            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * Clears the signed-in session while keeping the user name, the user type and the first-time
     * flag, so the login screen can still show who last signed in.
     */
    public static void clearUserInfoWhenLogout(){
        //清除本地存放的敏感信息
        deleteClientPlanList(CLIENT_PLAN_DB_TODAY);
        deleteClientPlanList(CLIENT_PLAN_DB_YESTERDAY);
        MainActivity.clearClientKeywordList();
        deleteManagerClientList();
        MainActivity.clearuserInfoMemory();

        // Only a client who chose to remember the password keeps it. Managers, and clients who
        // turned the option off, lose the stored password and end with the flag off.
        if(USER_TYPE_CLIENT.equals(UserUtils.getUserType()) && UserUtils.getRememberPasswordStatus()){
            UserUtils.setRememberPasswordStatus(true);
        }else{
            UserUtils.setRememberPasswordStatus(false);
            UserUtils.setUserPassword("");
        }
        UserUtils.setSessionToken("");
        UserUtils.setAccessToken("");
        UserUtils.setCache(UserUtils.REFRESH_TOKEN, "");
        UserUtils.setCache(REFRESH_TOKEN_TIME, "");
        UserUtils.setCache(ACCESS_TOKEN_TIME, "");
        UserUtils.setEmail("");
        UserUtils.setMobile("");
        UserUtils.setLoginState(false);
    }

    /**
     * Resets everything to install defaults: client type, empty name and password, first-time
     * login on and remember-password on. This matches the defaults the getters return for missing
     * keys.
     */
    public static void clearSoftwareData(){
        //清除本地存放的敏感信息
        deleteClientPlanList(CLIENT_PLAN_DB_TODAY);
        deleteClientPlanList(CLIENT_PLAN_DB_YESTERDAY);
        MainActivity.clearClientKeywordList();
        deleteManagerClientList();
        MainActivity.clearuserInfoMemory();

        UserUtils.setAccessToken("");
        UserUtils.setEmail("");
        UserUtils.setMobile("");
        UserUtils.setSessionToken("");
        UserUtils.setCache(REFRESH_TOKEN, "");
        UserUtils.setCache(REFRESH_TOKEN_TIME, "");
        UserUtils.setCache(ACCESS_TOKEN_TIME, "");
        UserUtils.setUserName("");
        UserUtils.setUserType(UserUtils.USER_TYPE_CLIENT);
        UserUtils.setUserPassword("");

        UserUtils.setFirstTimeLogin(true);
        UserUtils.setLoginState(false);
        UserUtils.setRememberPasswordStatus(true);
    }

    /**
     * Builds the request by appending each encoded parameter followed by "&", so the URL always
     * ends with a trailing "&". The request is sent as a POST with all parameters in the query
     * string.
     */
    public static void reportKeyword_V1(String startDate, String level, JSONArray idList, int NowPage, INetResponse iNetResponse){
        String url = "https://api.e.360.cn/2.0/report/keyword?";
        try {
            url += "startDate=" + URLEncoder.encode(startDate, "UTF-8") + "&";
            url += "level=" + URLEncoder.encode(level, "UTF-8") + "&";
            // idList is left out entirely when it is null or empty. Otherwise its JSON text is
            // URL-encoded, so [1,2] becomes %5B1%2C2%5D.
            if(idList != null && idList.length() != 0){
                url += "idList=" + URLEncoder.encode(idList.toString(), "UTF-8") + "&";
            }
            // The page number is turned into decimal text first, so page 3 adds "page=3&".
            url += "page=" + URLEncoder.encode(NowPage + "", "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, iNetResponse, null, "", true);

    }

    /**
     * Same as reportKeyword_V1 with an endDate parameter added. The idList test uses > 0, which
     * means the same as != 0 for a length.
     */
    public static void reportKeyword_V2(String startDate, String endDate, String level, JSONArray idList, int NowPage, INetResponse iNetResponse){
        String url = "https://api.e.360.cn/2.0/report/keyword?";
        try {
            url += "startDate=" + URLEncoder.encode(startDate, "UTF-8") + "&";
            url += "endDate=" + URLEncoder.encode(endDate, "UTF-8") + "&";
            url += "level=" + URLEncoder.encode(level, "UTF-8") + "&";
            if(idList != null && idList.length() > 0){
                url += "idList=" + URLEncoder.encode(idList.toString(), "UTF-8") + "&";
            }
            url += "page=" + URLEncoder.encode(NowPage + "", "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, iNetResponse, null, "", true);

    }

    /**
     * Targets the keywordNow endpoint, which takes no date parameters; the level, optional idList
     * and page are built the same way as in the other two methods.
     */
    public static void reportKeywordNow_V2(String level, JSONArray idList, int NowPage, INetResponse iNetResponse){
        String url = "https://api.e.360.cn/2.0/report/keywordNow?";
        try {
            url += "level=" + URLEncoder.encode(level, "UTF-8") + "&";
            if(idList != null && idList.length() != 0){
                url += "idList=" + URLEncoder.encode(idList.toString(), "UTF-8") + "&";
            }
            url += "page=" + URLEncoder.encode(NowPage + "", "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpAPI.send360Request(url, INetRequest.TYPE_HTTP_POST_REQUEST, iNetResponse, null, "", true);

    }

    /**
     * Each field is joined with "", so a null field is stored as the text "null" and read back as
     * that text by getManagerClientList.
     */
    public static void saveManagerClientList(List<Client> clientList){
        DB db = null;
        try {
            db = new DB("manager_client", DB.WRITABLE);
            for(Client client : clientList){
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("uid", client.getUid() + "");
                hashMap.put("userName", client.getUserName() + "");
                hashMap.put("accessToken", client.getAccessToken() + "");
                hashMap.put("sessionToken", client.getSessionToken() + "");

                // The first exception stops the loop and skips the remaining clients; finally
                // still closes the handle.
                db.insert(hashMap, true);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Called by both clearing routines, so manager client rows do not survive a logout or a reset.
     */
    public static void deleteManagerClientList(){
        DB db = null;
        try {
            db = new DB("manager_client", DB.WRITABLE);
            db.delete(null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Always returns a list, never null; if opening or querying the table fails, the list comes
     * back empty.
     */
    public static List<Client> getManagerClientList(){
        List<Client> clientList = new ArrayList<Client>();
        Rows rows = null;
        DB db = null;
        try {
            db = new DB("manager_client");
            // The results are wrapped in Rows while the database is still open and are iterated
            // only after close() in finally.
            rows = new Rows(db.findAll(null, "uid asc", 5000));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // rows stays null only when the query threw, which skips building and returns the empty
        // list.
        if(rows != null){
            for (Iterator<Row> iter = rows.iterator(); iter.hasNext();) {
                Row row = iter.next();
                Client client = new Client();
                client.setAccessToken(row.get("accessToken"));
                client.setSessionToken(row.get("sessionToken"));
                client.setUid(row.get("uid"));
                client.setUserName(row.get("userName"));
                clientList.add(client);

            }

        }

        return clientList;
    }

    /**
     * Synchronized static methods share the UserUtils class lock, so a save and a read of either
     * plan list cannot overlap. The nested call to saveClientPlanList takes the same lock again,
     * which Java allows.
     */
    synchronized public static void saveClientYesterdayPlanList(List<Plan> planList){
        saveClientPlanList(planList, CLIENT_PLAN_DB_YESTERDAY);
    }

    synchronized public static void saveClientTodayPlanList(List<Plan> planList){
        saveClientPlanList(planList, CLIENT_PLAN_DB_TODAY);
    }

    /**
     * The delete helpers do not take the class lock, so a delete can run at the same time as a
     * synchronized save or read.
     */
    public static void deleteClientYesterdayPlanList(){
        deleteClientPlanList(CLIENT_PLAN_DB_YESTERDAY);
    }

    public static void deleteClientTodayPlanList(){
        deleteClientPlanList(CLIENT_PLAN_DB_TODAY);
    }

    synchronized public static List<Plan> getClientYesterdayPlanList(){
        return getClientPlanList(CLIENT_PLAN_DB_YESTERDAY);
    }

    synchronized public static List<Plan> getClientTodayPlanList(){
        return getClientPlanList(CLIENT_PLAN_DB_TODAY);
    }

    /**
     * The shared writer for both plan tables; dbName picks the table. Every field is stored as
     * text, and a null field is stored as the text "null".
     */
    synchronized private static void saveClientPlanList(List<Plan> planList, String dbName){
        DB db = null;
        try {
            db = new DB(dbName, DB.WRITABLE);
            for(Plan plan : planList){
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", plan.getId() + "");
                hashMap.put("name", plan.getName() + "");
                hashMap.put("budget", plan.getBudget() + "");
                hashMap.put("startDate", plan.getStartDate() + "");
                hashMap.put("endDate", plan.getEndDate() + "");
                hashMap.put("updateTime", plan.getUpdateTime() + "");
                hashMap.put("addTime", plan.getAddTime() + "");
                hashMap.put("status", plan.getStatus() + "");
                hashMap.put("schedule", plan.getSchedule() + "");
                hashMap.put("region", plan.getRegion() + "");
                hashMap.put("views", plan.getViews() + "");
                hashMap.put("clicks", plan.getClicks() + "");
                hashMap.put("consumptions", plan.getConsumptions() + "");

                db.insert(hashMap, true);
            }

        } catch (Exception e) {
            // The first failing insert ends the loop, so the rest of planList is not saved; the
            // handle is still closed in finally.
            e.printStackTrace();

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private static void deleteClientPlanList(String dbName){
        DB db = null;
        try {
            db = new DB(dbName, DB.WRITABLE);
            db.delete(null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Rebuilds Plan objects from the chosen table and returns an empty list rather than null when
     * the read fails.
     */
    synchronized private static List<Plan> getClientPlanList(String dbName){
        List<Plan> planList = new ArrayList<Plan>();
        Rows rows = null;
        DB db = null;
        try {
            db = new DB(dbName);
            rows = new Rows(db.findAll(null, "id asc", 5000));

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        if(rows != null){
            for (Iterator<Row> iter = rows.iterator(); iter.hasNext();) {
                Row row = iter.next();
                Plan plan = new Plan();
                plan.setId(row.get("id"));
                plan.setName(row.get("name"));
                // Columns written as text are parsed back by type: budget and consumptions through
                // getDouble, views and clicks through getLong, and the rest stay strings.
                plan.setBudget(row.getDouble("budget"));
                plan.setStartDate(row.get("startDate"));
                plan.setEndDate(row.get("endDate"));
                plan.setUpdateTime(row.get("updateTime"));
                plan.setAddTime(row.get("addTime"));
                plan.setStatus(row.get("status"));
                plan.setSchedule(row.get("schedule"));
                plan.setRegion(row.get("region"));
                plan.setViews(row.getLong("views"));
                plan.setConsumptions(row.getDouble("consumptions"));
                plan.setClicks(row.getLong("clicks"));

                planList.add(plan);

            }

        }

        return planList;
    }

}

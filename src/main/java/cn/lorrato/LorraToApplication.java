/*
 * Application singleton that sets up shared helpers at start and keeps the signed-in user,
 * per-user database bookkeeping and device checks in one place. onCreate wires preferences, time,
 * site and image helpers and only then publishes the instance, so getInstance returns null before
 * that. The session is read from UserInfoSharedPreferences by getUserSession, isLogin and
 * getLoginCookieStr. setUserSession also sets the parent's field and records the user's two
 * database names in a ';'-separated "database_history" preference, which deleteDatabaseHistory
 * later uses to delete files. Logout clears the stored user first, then the parent's session, web
 * cookies and saved session rows.
 */
package cn.lorrato;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.lorrato.db.bbs.UserInfoSharedPreferences;
import cn.lorrato.db.helper.UserSessionDBHelper;
import cn.lorrato.model.zhangwo.UserSession;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.util.TimeUtils;
import cn.lorrato.util.WoPreferences;

import com.zhangwo.source.SiteTools;

import java.io.File;
import java.util.HashMap;

public class LorraToApplication extends ZhangWoApp {

    /**
     * Shadows the parent's map of the same name; the overrides below use only this one, so the
     * parent's map is never filled through them.
     */
    private HashMap<String, String> loginCookie = null;

    /**
     * Built lazily by getObjectDiskCacheDir once external storage is writable, then reused.
     */
    private File mObjectDiskCacheDir;

    private ConnectivityManager mConnectivityManager;
    private SharedPreferences mBaseDataFile;

    private static LorraToApplication app;
    private String userAgent = "";

    public static LorraToApplication getInstance() {
        return app;
    }

    public void onCreate() {
        super.onCreate();

        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mBaseDataFile = getSharedPreferences("lorrato", Context.MODE_PRIVATE);
        // TimeUtils gets the same "lorrato" preferences file that holds the database history.
        TimeUtils.getInstance(mBaseDataFile);

        SiteTools.setContext(this.getApplicationContext());
        WoPreferences.initPreferences(getApplicationContext());
        UserInfoSharedPreferences.initUserInfoPreferences(getApplicationContext());
        ImageLoaderHelper.init(this);
        app = this;
    }

    /**
     * 用户个人资料库插入
     */
    private void addDatabase(String databaseName) {
        // Each stored name is followed by ';', e.g. adding "b.db" to "a.db;" stores "a.db;b.db;".
        // commit writes synchronously before returning.
        String database_history = "";
        if (mBaseDataFile.contains("database_history")) {
            database_history = mBaseDataFile.getString("database_history", "");
        }
        // Whole entries are compared, so "ann.db" is still added after "joann.db".
        if (!(";" + database_history).contains(";" + databaseName + ";")) {
            mBaseDataFile.edit().putString("database_history", database_history + databaseName + ";").commit();
        }
    }

    /**
     * 获取所有的数据库名称
     *
     * @return
     */
    public String[] listDatabase() {
        // The trailing ';' yields no empty last element: "a.db;b.db;".split(";") gives {"a.db",
        // "b.db"}. Returns null, not an empty array, when nothing is recorded.
        String database_history = mBaseDataFile.getString("database_history", null);
        if (database_history != null && database_history.length() > 0) {
            return database_history.split(";");
        }
        return null;
    }

    public void deleteDatabaseStrHistory(String database) {
        // Example: removing "a.db" from "a.db;b.db;" turns ";a.db;b.db;" into ";b.db;", and
        // substring(1) strips the added ';' to leave "b.db;".
        String database_history = mBaseDataFile.getString("database_history", null);
        if (database_history != null && database_history.length() > 0) {
            // Removes the whole entry "name;" only, not one that ends a longer entry such as "xann.db;".
            String replace_database = (";" + database_history).replace(";" + database + ";", ";").substring(1);
            mBaseDataFile.edit().putString("database_history", replace_database).commit();
        }
    }

    /**
     * 删除当前用户（未登录时为所有用户）的资料库
     */
    public void deleteDatabaseHistory() {
        String[] databaseArr = listDatabase();
        if (databaseArr != null && databaseArr.length > 0) {
            String username = null;
            if (isLogin()) {
                username = getUserSession().getUsername();
            }
            for (String database : databaseArr) {
                // As a guest every recorded database is deleted; when logged in, only the two the
                // user's session recorded. Entries whose file is missing stay in the history.
                if (username == null || database.equals(username + ".db") || database.equals(username + "_photofons_favorite.db")) {
                    // getDatabasePath resolves the name inside the app's private databases
                    // directory; only that one file is deleted.
                    File databasePath = this.getDatabasePath(database);
                    if (databasePath != null && databasePath.exists()) {
                        databasePath.delete();
                        deleteDatabaseStrHistory(database);
                    }
                }
            }
        }
    }

    @Override
    public void setLoginCookie(String name, String value) {
        // The map is created on first use; putting an existing name replaces its value.
        if (loginCookie == null) {
            loginCookie = new HashMap<String, String>();
        }
        loginCookie.put(name, value);
    }

    @Override
    public HashMap<String, String> getLoginCookie() {
        return loginCookie;
    }

    /**
     * Cookies come from the stored session's web-view string, not from loginCookie; the result is
     * "" when nobody is signed in.
     */
    public String getLoginCookieStr() {
        if (getUserSession() != null) {
            return getUserSession().getWebViewCookies();
        }
        return "";
    }

    @Override
    public void clearLoginCookie() {
        if (loginCookie != null) {
            loginCookie.clear();
        }
        loginCookie = null;
    }

    /**
     * 清除用户信息和用户cookie
     */
    public void resetUserToGuest() {
        // With null, setUserSession only clears the parent's field and writes nothing to
        // UserInfoSharedPreferences, so the stored user that getUserSession reads stays until it
        // is cleared elsewhere, as logout does first.
        setUserSession(null);
        clearLoginCookie();
        // The sync manager is created before CookieManager is used, as the legacy web-view cookie
        // API requires; removeAllCookie then drops every web-view cookie.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        UserSessionDBHelper.getInstance(this).deleteAll();
    }

    public boolean wifiIsOk() {
        // Only the active network is checked, so wifiIsOk and mobileIsOk are never both true at
        // once.
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected();
    }

    public boolean mobileIsOk() {
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected();
    }

    public SharedPreferences getBaseDataFile() {
        return mBaseDataFile;
    }

    public boolean sdcardIsOk() {
        // True only when external storage is mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public File getImageDownloadDir() {
        // Public Pictures folder with a "lorrato" subfolder, created if missing.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lorrato");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getObjectDiskCacheDir() {
        // Returns null while external storage isn't writable; once built, the path is kept and
        // recreated on any call that finds it deleted.
        if (mObjectDiskCacheDir == null && sdcardIsOk()) {
            mObjectDiskCacheDir = new File(getExternalCacheDir(), "objects");
        }
        if (mObjectDiskCacheDir != null && !mObjectDiskCacheDir.exists()) {
            mObjectDiskCacheDir.mkdirs();
        }
        return mObjectDiskCacheDir;
    }

    /**
     * 用户上传的照片保存到sd卡的cache目录中
     *
     * @return
     */
    public File getImagesDiskCacheDir() {
        // Built anew on each call; null when external storage isn't writable.
        File imageUploadCacheDir = null;
        if (sdcardIsOk()) {
            imageUploadCacheDir = new File(getExternalCacheDir(), "image");
            if (!imageUploadCacheDir.exists()) {
                imageUploadCacheDir.mkdirs();
            }
        }
        return imageUploadCacheDir;
    }

    /**
     * Reads the stored session, not the parent's in-memory field.
     */
    public boolean isLogin() {
        return getUserSession() != null;
    }

    public UserSession getUserSession() {
        return UserInfoSharedPreferences.getUserInfo();
    }

    public void SetUserAgent(String UserAgentString) {
        userAgent = UserAgentString;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void setUserSession(UserSession userSession) {
        super.setUserSession(userSession);
        // A null session records nothing. The two names added here are exactly the ones
        // deleteDatabaseHistory deletes for a signed-in user.
        if (userSession != null) {
            addDatabase(userSession.getUsername() + ".db");
            addDatabase(userSession.getUsername() + "_photofons_favorite.db");
            UserInfoSharedPreferences.setUserInfo(userSession);
        }
    }

    public void logout() {
        // Any failure is printed and swallowed, so steps after the failing one are skipped; the
        // stored user goes first, so a failure clearing cookies or databases still logs out.
        try {
            UserInfoSharedPreferences.loginOut();
            resetUserToGuest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        // Ends the app's process at once, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}

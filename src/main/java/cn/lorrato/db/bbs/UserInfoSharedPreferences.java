/*
 * Keeps the logged-in user's session in one private SharedPreferences file and rebuilds it on
 * demand, using a static handle shared by every method. initUserInfoPreferences must run before
 * any read or write. Until then the getters return null, 0 or -1 defaults and the setters do
 * nothing. setUserInfo writes each session field under a fixed key, plus a user_state flag set to
 * 1. getUserInfo rebuilds a UserSession only when that flag reads 1. loginOut wipes every key and
 * then writes user_state as 0.
 */
package cn.lorrato.db.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.lorrato.model.zhangwo.UserSession;

import com.zhangwo.source.DEBUG;

public class UserInfoSharedPreferences {

    /**
     * Name passed to getSharedPreferences; Android keeps the data as an XML file of this name in
     * the app's private preferences directory.
     */
    private static final String preferences_userinfo_name = "userinfoPreferences";
    /**
     * Process-wide handle, set once by initUserInfoPreferences; every accessor checks it for null
     * before touching it.
     */
    private static SharedPreferences userInfo = null;
    private int groupid = 7;
    private String formhash = "";
    private String webviewcookies = "";

    public static void initUserInfoPreferences(Context ctx) {
        try {
            // Only the first successful call opens the file; later calls keep the existing handle,
            // whatever Context they pass.
            if (userInfo == null) {
                userInfo = ctx.getSharedPreferences(preferences_userinfo_name,
                        Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            DEBUG.d("init userinfo preferences xml file exception:"
                    + DEBUG.WoGetStactTrace(e));
        }
    }

    /**
     * Returns null when the file is not open or the key is absent, and "" when the read throws,
     * for example when the key holds a non-string value.
     */
    private synchronized static String getStringValue(String key) {
        String value = null;

        try {
            if (userInfo != null) {
                value = userInfo.getString(key, null);
            }
        } catch (Exception e) {
            DEBUG.d("get string key-value from preferences xml and key:" + key);
            value = "";
        }
        return value;
    }

    /**
     * Returns 0 when the file is not open or the key is absent, and -1 when the read throws, such
     * as on a key stored with another type.
     */
    private synchronized static Integer getIntegerValue(String key) {
        Integer value = 0;
        try {
            if (userInfo == null) {
                value = 0;
            } else {
                value = userInfo.getInt(key, 0);
            }
        } catch (Exception e) {
            DEBUG.WoPrintStackTrace(e);
            value = -1;
        }

        return value;
    }

    /**
     * Same scheme as getIntegerValue: 0 for not open or missing, -1 when the read throws.
     */
    private synchronized static long getLongValue(String key) {
        long value = 0;
        try {
            if (userInfo != null) {
                value = userInfo.getLong(key, 0);
            }
        } catch (Exception e) {
            DEBUG.WoPrintStackTrace(e);
            value = -1l;
        }

        return value;
    }

    /**
     * Unlike getIntegerValue, a missing key or unopened file gives -1 here rather than 0.
     */
    private synchronized static Integer getIntegerValueDefault(String key) {
        Integer value = -1;
        try {
            if (userInfo == null) {
                value = -1;
            } else {
                value = userInfo.getInt(key, -1);
            }
        } catch (Exception e) {
            DEBUG.d("get default Integer key-value from preferences xml and key:"
                    + key);
            value = -1;
        }

        return value;
    }

    private synchronized static void setStringValue(String key,
                                                    String value) {
        try {
            if (userInfo != null) {
                Editor editor = userInfo.edit();
                editor.putString(key, value);
                // commit writes to disk before returning, so each setter call is a separate
                // synchronous write.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.d("set String key-(String)value from preferences xml and key:"
                    + key + ",value:" + value);
        }
    }

    private synchronized static void setIntegerValue(String key,
                                                     Integer value) {
        try {
            if (userInfo != null) {
                Editor editor = userInfo.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.d("set String key-(int)value from preferences xml and key:"
                    + key + ",value:" + value);
        }
    }

    private synchronized static void setLongValue(String key,
                                                  long value) {
        try {
            if (userInfo != null) {
                Editor editor = userInfo.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        } catch (Exception e) {
            DEBUG.d("set String key-(long)value from preferences xml and key:"
                    + key + ",value:" + value);
        }
    }

    /**
     * Clear SharedPreferences 全部配置信息
     */
    public synchronized static void clearAllConfig() {
        // Removes every key in this file, user_state included, so getUserInfo then sees a missing
        // flag and returns null.
        try {
            if (userInfo != null) {
                Editor editor = userInfo.edit();
                editor.clear();
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.WoPrintStackTrace(e);
        }
    }

    /**
     * A null session only sets user_state to 0; the other keys keep whatever was stored before.
     */
    public static void setUserInfo(UserSession u) {
        if (u != null) {
            // getUserInfo reads the remaining keys only when this flag is 1; the key strings below
            // must match those read there.
            setIntegerValue("user_state", 1);
            setStringValue("username", u.getUsername());
            setStringValue("salt_key", u.getSaltkey());
            setStringValue("auth", u.getAuth());
            setStringValue("mobile_auth", u.getmobile_auth());
            setLongValue("uid", u.getUid());
            setIntegerValue("groupid", u.getGroupid());
            setStringValue("form_hash", u.getFormhash());
            setStringValue("web_view_cookies", u.getWebViewCookies());
            setStringValue("headurl", u.getHeadurl());
            setStringValue("cookiepre", u.getCookiepre());
        } else {
            setIntegerValue("user_state", 0);
        }
    }

    /**
     * Returns null unless user_state reads exactly 1. After loginOut it reads 0, and with the file
     * unopened it also reads 0, so both give null.
     */
    public static UserSession getUserInfo() {
        UserSession u = null;
        int user_state = getIntegerValue("user_state");
        if (user_state == 1) {
            u = new UserSession();
            u.setUsername(getStringValue("username"));
            u.setSaltkey(getStringValue("salt_key"));
            u.setAuth(getStringValue("auth"));
            u.setmobile_auth(getStringValue("mobile_auth"));
            // uid is stored with setLongValue and groupid with setIntegerValue, so each must be
            // read back with the same type or the getter's exception path returns -1.
            u.setUid(getLongValue("uid"));
            u.setGroupid(getIntegerValue("groupid"));
            u.setFormhash(getStringValue("form_hash"));
            u.setWebViewCookies(getStringValue("web_view_cookies"));
            u.setHeadurl(getStringValue("headurl"));
            u.setCookiepre(getStringValue("cookiepre"));
        }
        return u;
    }

    /**
     * Clearing first and then writing user_state 0 leaves the file holding only that flag.
     */
    public static void loginOut() {
        clearAllConfig();
        setUserInfo(null);
    }

}

/*
 * Base Application that keeps the signed-in user and login cookies in memory only, so both are
 * lost when the process ends. getInstance returns null until onCreate runs. LorraToApplication
 * overrides every session and cookie method, so there these fields change only through
 * super.setUserSession.
 */
package cn.lorrato;

import android.app.Application;

import cn.lorrato.model.zhangwo.UserSession;

import java.util.HashMap;

public class ZhangWoApp extends Application {

    private static ZhangWoApp instance;

    private UserSession userSession = null;
    private HashMap<String, String> loginCookie = null;

    public static ZhangWoApp getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isLogin() {
        return userSession != null;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setLoginCookie(String name, String value) {
        if (loginCookie == null) {
            loginCookie = new HashMap<String, String>();
        }
        loginCookie.put(name, value);
    }

    public HashMap<String, String> getLoginCookie() {
        return loginCookie;
    }

    /**
     * After clearing, the map is dropped, so getLoginCookie returns null until the next
     * setLoginCookie.
     */
    public void clearLoginCookie() {
        if (loginCookie != null) {
            loginCookie.clear();
        }
        loginCookie = null;
    }

}

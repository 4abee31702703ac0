/*
 * Sends HTTP requests to the forum server and turns each response into an APIManagerEvent for the
 * listener registered in the constructor. Each request method builds a request with createRequest
 * (POST by default, switched to GET by some), adds parameters and sometimes the session cookies,
 * and registers a "request_complete" listener. That listener passes the response text and a Gson
 * target Type to dispatchResult, which parses the text and dispatches a typed event or an ERROR
 * event, followed by a REQUEST_COMPLETE event. The evt and error fields are per instance and reset
 * on each dispatchResult call. replyMsg skips parsing and dispatches the raw text.
 */
package cn.lorrato.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.lorrato.LorraToApplication;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.ResourceListData;
import cn.lorrato.model.bbs.ResourceListForumData;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.model.bbs.StartImagesModel;
import cn.lorrato.model.bbs.VerssionModer;
import cn.lorrato.util.Setting;
import cn.lorrato.util.WoPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zhangwo.source.Core;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.EventDispatcher;
import org.firefox.event.ICallBack;
import org.firefox.http.HttpsEvent;
import org.firefox.http.HttpsRequest;
import org.firefox.utils.DebugUtils;

/**
 * API 管理类
 *
 */
public class APIManager extends EventDispatcher {

    /**
     * ERROR_UNKNOW marks a parse failure or an exception; ERROR_EMPTY marks an empty response, or
     * an APIResult whose res is null.
     */
    public int ERROR_UNKNOW = -1;
    public int ERROR_EMPTY = 0;

    /**
     * evt is the event built for the current dispatchResult call. When error is set, it is
     * dispatched instead of evt.
     */
    APIManagerEvent evt;
    APIManagerEvent error = null;

    /**
     * 初始化
     *
     * @param type 事件监听类型
     */
    public APIManager(String type, ICallBack callBack) {
        // Only the given type is wired to callBack here. A caller that also wants ERROR or
        // REQUEST_COMPLETE events must register those types as well.
        this.AddEventListener(type, callBack);

    }

    /**
     * TextUtils.isEmpty is true for both null and "". In that case the method sets the error field
     * as a side effect, and dispatchResult skips parsing, so the data stays null.
     */
    protected boolean validResultStr(String result) {
        boolean flag = true;
        if (TextUtils.isEmpty(result)) {
            error = new APIManagerEvent<String>(APIManagerEvent.ERROR);
            error.errorCode = ERROR_EMPTY;
            error.errorMsg = "加载失败";
            flag = false;

        }

        return flag;
    }

    /**
     * Used only on the fallback path of dispatchResult. A non-null res leaves error unset, so the
     * generic APIResult is delivered under the requested event type.
     */
    protected void validateResultData(APIResult resData) {

        if (resData.getRes() == null) {

            error = new APIManagerEvent<String>(APIManagerEvent.ERROR);
            error.errorCode = ERROR_EMPTY;
            error.errorMsg = "加载失败";
        }
    }

    public void dispatchResult(String result, String eventType, Type classType) {
        dispatchResult(result, eventType, classType, true);
    }

    public void dispatchResult(String result, String eventType, Type classType, boolean isNeedValid) {
        DebugUtils.d(result);
        Object resData = null;
        // A new evt is made and error is cleared on each call, so a failure from an earlier
        // response does not carry over.
        evt = new APIManagerEvent(eventType);
        error = null;
        try {
            if (validResultStr(result)) {
                // Gson's JsonSyntaxException extends JsonParseException, so malformed text, or
                // JSON that doesn't fit classType, goes to the fallback below.
                resData = new Gson().fromJson(result, classType);
            }
        } catch (JsonParseException e) {

            try {
                // Fallback: re-parse as a generic APIResult<Object>. Example: if the typed parse
                // fails but the text is an APIResult with a non-null res, listeners get that
                // APIResult under eventType. If res is null, they get ERROR with ERROR_EMPTY. If
                // this parse also throws, they get ERROR with ERROR_UNKNOW.
                Type type = new TypeToken<APIResult<Object>>() {
                }.getType();
                resData = new Gson().fromJson(result, type);
                validateResultData((APIResult) resData);
            } catch (Exception ex) {
                error = new APIManagerEvent<String>(APIManagerEvent.ERROR);
                error.errorCode = ERROR_UNKNOW;
                error.errorMsg = "加载失败";
                error.exception = ex;
                DebugUtils.PrintStackTrace(ex);
            }

        } catch (Exception e) {
            // Other exceptions replace evt itself with an ERROR event instead of setting error.
            // That event goes out through the else branch and still receives data and rawString in
            // finally.
            evt = new APIManagerEvent<String>(APIManagerEvent.ERROR);
            evt.errorCode = ERROR_UNKNOW;
            evt.errorMsg = "加载失败";
            evt.exception = e;
            DebugUtils.PrintStackTrace(e);
        } finally {
            // Runs on every path, so the listener of evt can read the raw response even when the
            // parse failed. The error event never gets data or rawString.
            evt.data = resData;
            evt.rawString = result;
        }

        if (error != null) {
            DispatchEvent(error);
        } else {
            DispatchEvent(evt);
        }
        // Sent after the result or error event of this call, with no data.
        APIManagerEvent completeEvt = new APIManagerEvent(APIManagerEvent.REQUEST_COMPLETE);

        DispatchEvent(completeEvt);
    }

    /**
     * POST is the default; the GET methods override it after this call.
     */
    protected HttpsRequest createRequest(String url) {
        HttpsRequest request = new HttpsRequest(url);
        request.setMethod("POST");
        return request;
    }

    /**
     * Builds a query tail that starts with "&", so it can follow an existing query. Example: a
     * 1080 by 1920 display on Wi-Fi gives "&display=1080*1920&…&downloadimgmode=1". The stored
     * image mode is used only off Wi-Fi.
     */
    private String _addUrlParams(Context context) {
        Core core = new Core(context);
        DisplayMetrics display = core._getDisplay();
        int downloadImgMode = WoPreferences.queryDownloadImgMode();
        Log.d("code", downloadImgMode + "");
        if (Setting.checkWifi(context)) {
            downloadImgMode = 1;
        }
        String params = "&display=" + display.widthPixels + "*" + display.heightPixels +
                "&imei=" + core._getIMEI() +
                "&phone=" + core._getPhoneNumber() +
                "&clientversion=" + core._getVersionCode() +
                "&downloadimgmode=" + downloadImgMode;
        return params;
    }

    /**
     * 获取个人的帖子数量
     *
     * @param context context
     */
    public void getThreadCount(Context context) {

        String url = "http://app.forum-site.example/mobile.php?ac=countmythread";
        HttpsRequest request = createRequest(url);
        // The session's web-view cookies let the server tell which user is asking.
        request.setCookie(LorraToApplication.getInstance().getUserSession().getWebViewCookies());
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                // This response is parsed into a plain Map<String, Integer>, not into an APIResult
                // wrapper.
                Type type = new TypeToken<Map<String, Integer>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_BBS_COUNT, type);

            }
        });
        request.Request();
    }

    public void getSecondNavigationData(List<BasicNameValuePair> paramsList) {
        String url = "http://app.forum-site.example/api.php?ac=subnav";
        HttpsRequest request = createRequest(url);

        // paramsList must be non-null, because isEmpty is called on it directly. The same holds
        // for the other methods that take a parameter list.
        if (!paramsList.isEmpty()) {
            for (BasicNameValuePair paramsPair : paramsList) {
                request.addParam(paramsPair.getName(), paramsPair.getValue());
            }
        }

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<ResourceListData<SecondNavigation>>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_NAVIGATION_DATA, type);

            }
        });

        request.Request();
    }

    public void checkNewVerssion(String build, List<BasicNameValuePair> paramsList) {
        // build goes into the URL query; the parameter list is sent as request parameters.
        String url = "http://app.forum-site.example/api.php?ac=update&platform=android&build=" + build;
        HttpsRequest request = createRequest(url);

        if (!paramsList.isEmpty()) {
            for (BasicNameValuePair paramsPair : paramsList) {
                request.addParam(paramsPair.getName(), paramsPair.getValue());
            }
        }

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<VerssionModer>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_CHECK_NEW_VERSSION, type);

            }
        });
    }

    public void sendBBS(List<BasicNameValuePair> paramsList) {
        String url = "http://app.forum-site.example/mobile.php?ac=uploadattach";
        HttpsRequest request = createRequest(url);
        if (!paramsList.isEmpty()) {
            for (BasicNameValuePair paramsPair : paramsList) {
                request.addParam(paramsPair.getName(), paramsPair.getValue());
            }
        }


        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<String>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_SEND_BBS, type);

            }
        });

        request.Request();
    }

    /**
     * Adding and deleting a favorite share the base URL. Which action runs depends on the
     * parameters in paramsList, and both responses parse into APIResult<String>.
     */
    public void deletBBsFavorite(List<BasicNameValuePair> paramsList) {
        String url = "http://app.forum-site.example/";
        HttpsRequest request = createRequest(url);
        if (!paramsList.isEmpty()) {
            for (BasicNameValuePair paramsPair : paramsList) {
                request.addParam(paramsPair.getName(), paramsPair.getValue());
            }
        }

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<String>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_DELETE_BBS_FAVORITE, type);

            }
        });
    }

    public void addBBsFavorite(List<BasicNameValuePair> paramsList) {
        String url = "http://app.forum-site.example/";
        HttpsRequest request = createRequest(url);
        if (!paramsList.isEmpty()) {
            for (BasicNameValuePair paramsPair : paramsList) {
                request.addParam(paramsPair.getName(), paramsPair.getValue());
            }
        }

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<String>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_ADD_BBS_FAVORITE, type);
            }
        });
    }

    public void getBBSListData(String fid, String pageStr) {

        String url = "http://app.forum-site.example/mobile.php?ac=forumdisplay";
        HttpsRequest request = createRequest(url);
        request.addParam("fid", fid);
        request.addParam("system", "android");
        request.addParam("page", pageStr);
        // Set after createRequest, so this request goes out as GET, not the default POST.
        request.setMethod("GET");

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<List<BBSDetailModel>>>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_BBS_LIST_DATA, type);
            }
        });

        request.Request();
    }

    public void getBBSNewListData(String pageStr) {
        String url = "http://app.forum-site.example/mobile.php?ac=viewnewthread";
        HttpsRequest request = createRequest(url);
        request.addParam("page", pageStr);
        request.addParam("system", "android");
        request.setMethod("GET");
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<List<BBSDetailModel>>>() {
                }.getType();

                dispatchResult(e.result, APIManagerEvent.REQUEST_BBS_NEW_LIST_DATA, type);

            }
        });

        request.Request();
    }

    public void getBBSTopListData(String fid, String pageStr) {
        String url = "http://app.forum-site.example/mobile.php?ac=forumdisplay";
        HttpsRequest request = createRequest(url);
        request.addParam("page", pageStr);
        request.addParam("fid", fid);
        // Same endpoint as getBBSListData; the extra toplist parameter is the only difference in
        // the request.
        request.addParam("toplist", "yes");
        request.addParam("system", "android");
        request.setMethod("GET");
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<List<BBSDetailModel>>>() {
                }.getType();

                dispatchResult(e.result, APIManagerEvent.REQUEST_BBS_TOP_LIST_DATA, type);
            }
        });

        request.Request();
    }

    public void getBBSMineListData(String pageStr) {
        String url = "http://app.forum-site.example/mobile.php?ac=mythread";
        HttpsRequest request = createRequest(url);
        request.addParam("page", pageStr);
        request.addParam("system", "android");
        request.setMethod("GET");
        // Cookies are needed here because the list belongs to the logged-in user.
        request.setCookie(LorraToApplication.getInstance().getUserSession().getWebViewCookies());
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<List<BBSDetailModel>>>() {
                }.getType();

                dispatchResult(e.result, APIManagerEvent.REQUEST_BBS_MINE_LIST_DATA, type);

            }
        });

        request.Request();
    }

    public void sendImage(Context context, String fid, String fileName) {
        String url = "http://app.forum-site.example/mobile.php?ac=uploadattach&fid=" + fid;
        long uid = LorraToApplication.getInstance().getUserSession().getUid();
        HttpsRequest request = createRequest(url);
        // Apart from uid, which comes from the user session, every form field here is a constant.
        // The local file named by fileName is attached under the key "fileData".
        request.addParam("uploadsubmit", "aa");
        request.addParam("clientversion", "1.0.1");
        request.addParam("uid", uid + "");
        request.addParam("display", "640*480");
        request.addParam("system", "android");
        request.addParam("imei", "0d5acf8f5acf86c29fa86b62f0293064");
        request.addParam("downloadimgmode", "1");


        request.addFileParam("fileData", fileName);
        request.setCookie(LorraToApplication.getInstance().getUserSession().getWebViewCookies());
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                // ResourceListForumData is parsed directly, not inside an APIResult.
                Type type = new TypeToken<ResourceListForumData>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_UPLOAD_IMAGE, type);

            }
        });

        request.Request();
    }

    public void getBoardExpandableData() {
        String url = "http://app.forum-site.example/mobile.php?ac=forumapi&version=1";

        HttpsRequest request = createRequest(url);
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<ResourceListForumData>() {
                }.getType();
                dispatchResult(e.result, APIManagerEvent.REQUEST_BOARD_EXPANDABLE_DATA, type);

            }
        });

        request.Request();
    }

    public void replyMsg(String message, String pmid) {

        String url = "http://app.forum-site.example/mobile.php?ac=mypm&op=addto";
        HttpsRequest request = createRequest(url);
        request.addParam("message", message);
        request.addParam("submitform", "submitform");
        request.addParam("pmid", pmid);

        request.setCookie(LorraToApplication.getInstance().getUserSession().getWebViewCookies());
        request.setMethod("POST");
        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {

            @Override
            public void CallBackFunction(HttpsEvent e) {
                // Bypasses dispatchResult: the raw response text becomes data, nothing is parsed
                // or checked, and no ERROR or REQUEST_COMPLETE event follows.
                APIManagerEvent<String> event = new APIManagerEvent<String>(APIManagerEvent.REQUEST_REPLY_MSG);
                event.data = e.result;
                DispatchEvent(event);

            }
        });


        request.Request();

    }

    public void getImagesList() {
        // The whole query is fixed in the URL, so this request takes no parameters.
        String url = "http://app.forum-site.example/api.php?updatetime=1408956295&type=home&ac=ad&downloadimgmode=3&system=android";
        HttpsRequest request = createRequest(url);

        request.setMethod("GET");

        request.AddEventListener("request_complete", new ICallBack<HttpsEvent>() {
            @Override
            public void CallBackFunction(HttpsEvent e) {
                Type type = new TypeToken<APIResult<ResourceListData<StartImagesModel>>>() {
                }.getType();

                dispatchResult(e.result, APIManagerEvent.REQUEST_STAER_IMAGES, type);

            }
        });


        request.Request();
    }
}

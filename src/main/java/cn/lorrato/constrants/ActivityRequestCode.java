/*
 * Holds the integer request codes that activities pass when starting one another for a result, so
 * the result handler can tell which request came back; codes in the 10000s serve login flows,
 * 20000s the forum, message and favorite screens, 30000s photo capture and cropping, and 40000s
 * settings.
 */
package cn.lorrato.constrants;

/**
 * 请求状态码，用于Activity间逻辑值传递
 */
public class ActivityRequestCode {
	/**
	 * Every value must stay distinct, because the receiving activity sees only the number and
	 * cannot otherwise tell two requests apart.
	 */
	public static final int REQUEST_NOTIFICATION_REMIND_FOR_RESULT = 20020;
	public static final int REQUEST_SEND_MSG_FOR_RESULT = 20021;
	public static final int REQUEST_MSG_VIEW = 20022;
	public static final int REQUEST_BOARD_DETAIL = 20030;
	public static final int REQUEST_FAVORITE_FOR_RESULT = 20010;
	public static final int REQUEST_BBS_FOR_RESULT = 20041;
	public static final int REQUEST_SEND_BBS_FOR_RESULT = 20040;
	//回复帖子返回码
	public static final int REQUEST_REPLY_BBS_FOR_RESULT = 20042;
	//跳转到登录界面
	public static final int REQUEST_LOGIN_FOR_RESULT = 10000;
	//登录成功后跳转界面标识
	public static final int REQUEST_LOGIN_TOGO_MYBBS = 10001;
	public static final int REQUEST_LOGIN_TOGO_MSG = 10002;
	public static final int REQUEST_LOGIN_TOGO_SEND_MSG = 10003;
	public static final int REQUEST_LOGIN_TOGO_FAVORITE = 10004;
	//拍照返回码
	public static final int REQUEST_TAKE_PHOTO = 30001;
	//选照返回码
	public static final int REQUEST_PICK_PHOTO = 30002;
	//裁切返回码
	public static final int REQUEST_RESIZE_PHOTO = 30003;
	//设置返回码
	public static final int REQUEST_SETTINGS = 40001;
	//修改消息通知
	public static final int REQUEST_NOTIFY = 40002;
}

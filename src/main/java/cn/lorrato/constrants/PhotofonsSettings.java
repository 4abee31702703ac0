/*
 * Gathers the server address, local file and folder names, and the per-endpoint URL tails for
 * forum, message, comment and image requests. Each tail in URLTAIL already carries its script name
 * and question mark, so PHOTOFONS_DOMAIN_NAME followed directly by a tail gives a complete request
 * URL; adding PHOTOFONS_BODY in between as well would repeat mobile.php?. LOCAL_DATA_PATH starts
 * with ROOT_FILE_NAME, so data files sit in a subfolder of the app's root folder on the storage
 * card.
 */
package cn.lorrato.constrants;

/**
 * Some tails share one value: BBS_TOP_TAIL and BBS_BOARD_TAIL both request the forumdisplay
 * action, and PHOTOFONS_SEND_BBS equals IMAGE_UPLOAD_TAIL, so changing one of a pair leaves the
 * other unchanged.
 */
public class PhotofonsSettings {
	/**域名*/
	public static final String PHOTOFONS_DOMAIN_NAME = "http://app.picture-site.example/";
	/**接口路径前缀*/
	public static final String PHOTOFONS_BODY = "mobile.php?";
	/**拍照临时文件*/
	public static final String PHOTOFONS_IMAGE_TEM = "photofons_image_tem.jpg";
	/**上传图片临时文件*/
	public static final String PHOTOFONS_IMAGE_UPLOAD = "photofons_image_upload.jpg";
	/**在SD或内存卡中的文件路径*/
	public static final String LOCAL_DATA_PATH = "photofons/data/";
	/**在SD或内存卡中的根目录名称*/
	public static final String ROOT_FILE_NAME = "photofons";
	
	/**URL后缀部分	*/
	public interface URLTAIL {
		/** 论坛置顶后缀*/
		public static final String BBS_TOP_TAIL = "mobile.php?ac=forumdisplay";
		/** 图片上传部分*/
		public static final String PHOTOFONS_SEND_BBS = "mobile.php?ac=uploadattach";
		/** 论坛版块后缀*/
		public static final String BBS_BOARD_TAIL = "mobile.php?ac=forumdisplay";
		/** 论坛详情后缀*/
		public static final String BBS_DETAIL_TAIL = "mobile.php?ac=viewthread";
		/** 论坛回复后缀*/
		public static final String BBS_REPLY_TAIL = "mobile.php?ac=reply";
		/** 论坛发帖后缀*/
		public static final String BBS_SEND_TAIL = "mobile.php?ac=newthread";
		/** 热点新闻后缀*/
		public static final String BBS_SPOT_NEWS_TAIL = "mobile.php?ac=forumdisplay&toplist=yes";
		/** 论坛精华后缀*/
		public static final String BBS_HOT_TAIL = "mobile.php?ac=hotthread";
		/** 论坛更新后缀*/
		public static final String BBS_NEW_TAIL = "mobile.php?ac=viewnewthread";
		/** 论坛我的帖子后缀*/
		public static final String BBS_MINE_TAIL = "mobile.php?ac=mythread";
		/** 计算我发表的帖子数量*/
		public static final String BBS_COUNT_TAIL = "mobile.php?ac=countmythread";
		/** 消息查看后缀*/
		public static final String MSG_READ_TAIL = "mobile.php?ac=mynotice&op=notice";
		/** 消息回复后缀*/
		public static final String MSG_REPLY_TAIL = "mobile.php?ac=mypm&op=addto";
		/** 消息发送后缀*/
		public static final String MSG_SEND_TAIL = "mobile.php?ac=mypm&op=add";
		/** 发表图片地址*/
		public static final String IMAGE_UPLOAD_TAIL = "mobile.php?ac=uploadattach";
		/** 收藏帖子后缀*/
		public static final String BBS_FAVORITE_TAIL = "mobile.php?ac=hotthread**********";
		/** 批量下载图片*/
		public static final String IMAGES_DOWNLOAD_TAIL = "api.php?updatetime=1408956295&type=home&ac=ad&downloadimgmode=3&system=android";
		/** 发表图片评论*/
		public static final String COMMENT_SEND_TAIL = "mobile.php?ac=comment&op=list&type=news";
	}
}

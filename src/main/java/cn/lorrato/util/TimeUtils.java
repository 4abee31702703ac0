/*
 * Records in SharedPreferences when each tagged item was last refreshed and formats the elapsed
 * time as a short Chinese phrase. getTime tries the minute, hour and day formats in turn until one
 * accepts the offset.
 */
package cn.lorrato.util;

import android.content.SharedPreferences;

public class TimeUtils{

	private static final String sLastKey = "refresh_time_last_";

	private static TimeUtils sInstance;

	private SharedPreferences db;

	private TimeUtils(SharedPreferences db){
		this.db = db;
	}

	public void setTime(String tag){
		db.edit().putLong(sLastKey + tag, System.currentTimeMillis()).commit();
	}

	public String getTime(String tag){
		long last = db.getLong(sLastKey + tag, 0);
		long now = System.currentTimeMillis();
		// A stored 0 means the tag was never set, and abs keeps the offset positive if the clock
		// moved back.
		return last == 0 ? "刷新试试吧" : getTime(Math.abs(now - last), TimeType.MINUTE);
	}

	private String getTime(long offset, TimeType timeType){
		if(timeType.isOk(offset))
			return timeType.toString(offset);
		else if(timeType == TimeType.MINUTE)
			return getTime(offset, TimeType.HOUR);
		else if(timeType == TimeType.HOUR)
			return getTime(offset, TimeType.DAY);
		else
			return "刷新试试吧";
	}

	public static TimeUtils getInstance(SharedPreferences db){
		// The first non-null SharedPreferences creates the single instance, and later arguments
		// are ignored. While there is no instance, a null argument returns null.
		return sInstance == null && db != null ? sInstance = new TimeUtils(db) : sInstance;
	}

	private enum TimeType{

		MINUTE{
			String toString(long offset){
				long minutes = offset / (60 * 1000);
				// Under one whole minute gives the just-now text; otherwise minutes round half up,
				// so 90 seconds prints 2.
				if(minutes < 1)
					return "刚刚";
				else
					return Math.round(offset / (60 * 1000f)) + "分钟前";
			}

			boolean isOk(long offset){
				return offset / (60 * 1000) < 60;
			}
		},

		HOUR{
			String toString(long offset){
				return Math.round(offset / (60 * 60 * 1000f)) + "小时前";
			}

			boolean isOk(long offset){
				// The check uses integer division but toString rounds the float, so 23.6 hours
				// passes here and prints 24.
				return offset / (60 * 60 * 1000) > 0 && offset / (60 * 60 * 1000) < 24;
			}
		},

		DAY{
			String toString(long offset){
				// val is whole days: 7 gives the one-week text and more than 7 the long-ago text.
				// Fewer days print val itself, because the later division is already integral, so
				// 6.9 days prints 6.
				long val = offset / (24 * 60 * 60 * 1000);
				if(val == 7){
					return "1个星期前";
				}
				else if(val > 7){
					return "已经很久了";
				}
				else
					return Math.round(offset / (24 * 60 * 60 * 1000)) + "天前";
			}

			boolean isOk(long offset){
				return offset / (24 * 60 * 60 * 1000) > 0;
			}
		};

		abstract String toString(long offset);

		abstract boolean isOk(long offset);
	}
}

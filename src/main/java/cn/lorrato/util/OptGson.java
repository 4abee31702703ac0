/*
 * Parses JSON with a new Gson on each call and turns any exception into a null result after
 * printing its stack trace, so callers must check for null. One overload takes a generic Type, the
 * other a Class.
 */
package cn.lorrato.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class OptGson {

	public static <T> T optFromJson(String content, Type type){
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(content, type);
		} catch (Exception e) {
			//调试用
			e.printStackTrace();
		}
		return t;
	}
	
	public static <T> T optFromJson(String content, Class<T> type){
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(content, type);
		} catch (Exception e) {
			//调试用
			e.printStackTrace();
		}
		return t;
	}
}

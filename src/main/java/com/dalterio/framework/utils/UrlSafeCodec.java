/*
 * Wraps KeyCodec encoding and decoding with either an explicit key or the app key read from
 * SdkStore through the context. The URL-safe variants rewrite the encoded text so it can travel in
 * a URL. The encode side drops every '=' and maps '/' to '_' and '+' to '-', and the decode side
 * maps those two back before calling KeyCodec.decode.
 */
package com.dalterio.framework.utils;

import android.content.Context;

import com.dalterio.framework.config.SdkStore;

public class UrlSafeCodec {
	public static String encodeWithAppKey(Context context,String res){
		return KeyCodec.encode(res,SdkStore.getAppKey(context));
	}

	public static String encodeWithKey(String res,String key){
		return KeyCodec.encode(res,key);
	}

	public static String decodeWithAppKey(Context context,String res){
		return KeyCodec.decode(res,SdkStore.getAppKey(context));
	}

	public static String decodeWithKey(String res,String key){
		return KeyCodec.decode(res,key);
	}

	public static String encodeUrlSafeWithAppKey(Context context,String res){
		String param = KeyCodec.encode(res,SdkStore.getAppKey(context));
		param = param.replaceAll("=", "").replaceAll("/", "_").replaceAll("\\+", "-");
		return param;
	}

	public static String encodeUrlSafeWithKey(String res,String key){
		String param = KeyCodec.encode(res,key);
		param = param.replaceAll("=", "").replaceAll("/", "_").replaceAll("\\+", "-");
		return param;
	}

	public static String decodeUrlSafeWithAppKey(Context context,String res){
		// Only the two character swaps are undone; the dropped '=' characters are not restored
		// here.
		res = res.replaceAll("_", "/").replaceAll("-", "\\+");
		String param = KeyCodec.decode(res,SdkStore.getAppKey(context));
		return param;
	}

	public static String decodeUrlSafeWithKey(String res,String key){
		res = res.replaceAll("_", "/").replaceAll("-", "\\+");
		String param = KeyCodec.decode(res,key);
		return param;
	}
}

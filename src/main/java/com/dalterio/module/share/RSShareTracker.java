/*
 * Reports share-flow steps to tracking: each method sends one fixed node name through
 * TrackFacade.nodeLog, share_index for the entry point and a name ending in _done for each share
 * target.
 */
package com.dalterio.module.share;

import android.content.Context;

import com.dalterio.module.track.TrackFacade;

/**
 * Holds no state, so the methods can be called in any order and any number of times.
 */
public class RSShareTracker {

	public static void trackShareNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_index");
	}

	public static void trackShareQQNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_qq_done");
	}

	public static void trackShareWeiXinNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_weixin_done");
	}

	public static void trackShareWeiXinPYQNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_weixinpyq_done");

	}

	public static void trackShareWeiBoNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_weibo_done");
	}

	public static void trackShareQZoneNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_qzone_done");
	}

	public static void trackShareURLNodeLog(Context context) {
		TrackFacade.nodeLog(context, "share_url_done");
	}

}

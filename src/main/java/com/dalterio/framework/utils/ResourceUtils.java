/*
 * Looks up a resource's integer ID by entry name and type name in the calling app's own package at
 * run time. This lets code find resources by string instead of through the generated R class. Each
 * typed getter passes one of the shared type-name fields to getResourceId, which does the single
 * lookup.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.util.Log;

public class ResourceUtils {

	/**
	 * These type names are public and not final, so reassigning one changes the lookups of its
	 * getter and of any caller passing it.
	 */
	public static String animType = "anim";
	public static String colorType = "color";
	public static String drawableType = "drawable";
	public static String layoutType = "layout";
	public static String menuType = "menu";
	public static String stringType = "string";
	public static String styleType ="style";
	public static String dimenType = "dimen";
	public static String attrType = "attr";
	public static String idType = "id";

	public static int getAnimResource(String name, Context context) {
		return getResourceId(name, animType, context);
	}

	public static int getResourceId(String name, String type, Context context) {
		// This preset is returned only when the lookup throws, for example on a null context; a
		// name that simply does not exist yields 0 from getIdentifier.
		int id = 0x7F000000;
		try {
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RaStar", "get resources exception. resources no found -->\nname --> " + name + "\ntype --> " + type);
		}
		return id;
	}

	public static int getColorResource(String name, Context context) {
		return getResourceId(name, colorType, context);
	}

	public static int getDrawableResource(String name, Context context) {
		return getResourceId(name, drawableType, context);
	}

	public static int getLayoutResource(String name, Context context) {
		return getResourceId(name, layoutType, context);
	}

	public static int getMenuResource(String name, Context context) {
		return getResourceId(name, menuType, context);
	}

	public static int getStringResource(String name, Context context) {
		return getResourceId(name, stringType, context);
	}

	public static int getStyleResource(String name, Context context) {
		return getResourceId(name, styleType, context);
	}

	public static int getDimenResource(String name, Context context) {
		return getResourceId(name, dimenType, context);
	}

	public static int getAttrResource(String name, Context context) {
		return getResourceId(name, attrType, context);
	}

	public static int getIdResource(String name, Context context) {
		return getResourceId(name, idType, context);
	}

}

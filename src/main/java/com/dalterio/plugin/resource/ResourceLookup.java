/*
 * Looks up Android resource ids by name through Resources.getIdentifier, taking the resource type
 * from one of ten public static strings. It also reads a properties file from the app's assets to
 * test one config value. Each single-letter getResourceId variant only forwards the name to the
 * three-argument lookup, together with its matching type field. Callers may reassign those fields
 * at any time, and the next lookup reads the new value.
 */
package com.dalterio.plugin.resource;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceLookup {
    public static String typeA = "";
    public static String typeB = "";
    public static String typeC = "";
    public static String typeD = "";
    public static String typeE = "";
    public static String typeF = "";
    public static String typeG = "";
    public static String typeH = "";
    public static String typeI = "";
    public static String typeJ = "";

    public static int getResourceId(String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeA, ctx);
    }

    public static int getResourceId(String name, String type, Context ctx) {
        int id;
        try {
            // getIdentifier searches the calling app's own package. If it throws, the exception is
            // caught and logged with the name and type, and a fixed fallback id is returned
            // instead of rethrowing.
            id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        }
        catch (Exception e) {
            id = 0x7f000000;
            e.printStackTrace();
            Log.d("RaStar", "get resources exception. resources no found -->\nname --> " + name + "\ntype --> " + type);
        }
        return id;
    }
    /**
     * Returns null when the asset cannot be opened or parsed, so callers must treat null as
     * missing config.
     */
    private static Properties loadProperties(Context context, String name){
        Properties properties = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(name);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException ignored) {}
        return properties;
    }

    /**
     * 检查配置文件中的值是否为107
     */
    public static boolean hasValidConfig(Context context){
        String packageAppId = "";
        // Both the asset name and the property key come from packageAppId.
        Properties properties = loadProperties(context, packageAppId);
        if(properties != null) {
            String appId = properties.getProperty(packageAppId);
            // True only when the key is present and its value equals the exact string "107". A
            // missing file, a missing key or any other value gives false.
            return appId != null && appId.equals("107");
        }
        return false;
    }

    public static int getResourceIdB (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeB, ctx);
    }

    public static int getResourceIdC (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeC, ctx);
    }

    public static int getResourceIdD (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeD, ctx);
    }

    public static int getResourceIdE (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeE, ctx);
    }

    public static int getResourceIdF (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeF, ctx);
    }

    public static int getResourceIdG (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeG, ctx);
    }

    public static int getResourceIdH (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeH, ctx);
    }

    public static int getResourceIdI (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeI, ctx);
    }

    public static int getResourceIdJ (String name, Context ctx) {
        return ResourceLookup.getResourceId(name, typeJ, ctx);
    }
}

/*
 * Produces a device identifier and caches it in SdkStore, along with the raw MAC, IMEI and Android
 * ID it is built from. getDeviceId returns the stored value when there is one. Otherwise
 * buildDeviceHash takes the first source the SystemUtils checks accept, in the order OAID, IMEI,
 * doubled MAC, Android ID, then a random id. It appends the MAC where one was kept and MD5-hashes
 * the result. Each source getter reads SdkStore before the device, so later calls reuse the values
 * already stored.
 */
package com.dalterio.framework.device;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.RandomIdUtils;
import com.dalterio.framework.utils.SystemUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.PhoneUtils;
import com.dalterio.plugin.permission.RsdkPermissions;

/**
 * 设备ID管理类
 */
public class DeviceIdProvider {

    private final static String CACHE_KEY = "p9tjq0mbitlr";
    private final static String MAC_SUFFIX = "_Mac";
    private static final String PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";
    private static final String FILE_SUFFIX = ".uts";

    private static DeviceIdProvider instance;

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance == null ? createInstance() : instance;
    }

    private static DeviceIdProvider createInstance() {
        // The second null check, made under the class lock, stops two threads that both saw null
        // from each creating an instance.
        synchronized (DeviceIdProvider.class) {
            if (instance == null) {
                instance = new DeviceIdProvider();
            }
            return instance;
        }
    }


    /**
     * Falls back to the literal "Device" when the manufacturer is null or empty.
     */
    private String getDeviceBrand() {
        //获取设备品牌
        String deviceManufacturer = DeviceUtils.getManufacturer();
        if (TextUtils.isEmpty(deviceManufacturer)) {
            deviceManufacturer = "Device";
        }
        return deviceManufacturer;
    }

    private String buildDeviceHash(Context context) {
        String device = "";
        String mac = "";
        //Mac地址
        try {
            device = getMacAddress(context);
            // The MAC is kept only when isValidCode accepts it. Otherwise mac stays empty and the
            // MAC is left out of every combination below.
            if (SystemUtils.isValidCode(device)) {
                mac = device.replaceAll("[^\\w]", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mac = device;
        }
        String deviceMac = mac;

        //唯一标识
        //OAID
        String deviceOAID = SdkStore.getDeviceOaid(context);
        // Sources are tried in a fixed priority, and each later one is read only when the earlier
        // ones are rejected. Example: an accepted OAID "x1" with MAC "0A1B2C3D4E5F" hashes
        // "x10A1B2C3D4E5F".
        if (SystemUtils.isValidPassword(deviceOAID)) {
            device = deviceOAID + deviceMac;
        } else {
            //设备IMEI
            try {
                if (RsdkPermissions.hasPermissions(context, PHONE_STATE_PERMISSION)) {
                    // The IMEI result is stored in deviceOAID. Without the permission, the
                    // rejected OAID is what isValidNumericCode checks next.
                    deviceOAID = getImei(context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (SystemUtils.isValidNumericCode(deviceOAID)) {
                device = deviceOAID + deviceMac;
            } else {
                //无IMEI，使用mac_mac生成
                if (SystemUtils.isValidCode(deviceMac)) {
                    // With no usable OAID or IMEI, the MAC is doubled: "0A1B" becomes "0A1B0A1B".
                    device = deviceMac + deviceMac;
                } else {
                    //有androidId,就用android_id生成
                    device = getAndroidId(context);

                    if (SystemUtils.isValidDeviceId(device)) {
                        device = device + deviceMac;
                    } else {
                        //随机生成
                        device = RandomIdUtils.generateId();
                    }
                }
            }
        }
        // Every branch reaches this point, the random one included, so the stored and returned
        // value is always an MD5 string.
        device = EncryptUtils.encryptMD5ToString(device);
        return device;
    }

    /**
     * 获取dev(设备唯一值)
     */
    public String getDeviceId(Context context) {
        String dev = SdkStore.getDev(context);
        // A stored value equal to this fixed 32-character string, ignoring case, is treated like
        // an empty one and rebuilt.
        if (TextUtils.isEmpty(dev) || dev.toLowerCase().equals("1e4a1b03d1b6cd8a174a826f76e009f4")) {
            dev = buildDeviceHash(context);
        }
        // Written back on every call, so a freshly built value is stored and later calls skip
        // buildDeviceHash.
        SdkStore.setDev(context, dev);
        // Only the return value is lower-cased. The stored copy keeps the case it was built with.
        return dev.toLowerCase();
    }

    /**
     * 读取Mac,没有缓存则从设备获取
     */
    public String getMacAddress(Context context) {
        String mac = SdkStore.getDeviceMac(context);
        if (TextUtils.isEmpty(mac)) {
            try {
                mac = DeviceUtils.getMacAddress(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // An empty result returns "" without writing to SdkStore, so the device is asked again on
        // the next call.
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Removes every character outside letters, digits and underscore: "0a:1b:2c" becomes
        // "0a1b2c".
        mac = mac.replaceAll("[^\\w]", "");
        SdkStore.setDeviceMac(context, mac);
        return mac;
    }

    /**
     * 获取IMEI
     */
    public String getImei(Context context) {
        String deviceId = SdkStore.getDeviceImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            // The permission is checked first. A failed read is printed and leaves deviceId empty.
            try {
                if (RsdkPermissions.hasPermissions(context, PHONE_STATE_PERMISSION)) {
                    deviceId = PhoneUtils.getIMEI(context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        deviceId = deviceId.replaceAll("[^\\w]", "");
        SdkStore.setDeviceImei(context, deviceId);
        return deviceId;
    }


    /**
     * 获取android_id
     */
    public String getAndroidId(Context mContext) {
        String androidId = SdkStore.getDeviceAndroidId(mContext);
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceUtils.getAndroidID(mContext);
        }
        // Whatever was read is stored on every call, even an empty value.
        SdkStore.setDeviceAndroidId(mContext, androidId);
        return androidId;
    }
}

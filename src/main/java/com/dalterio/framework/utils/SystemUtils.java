/*
 * Gathers unrelated static helpers: decimal math and formatting, random strings, hashing and hex
 * output, device, network, locale and ROM queries, input validation, asset loading, and building
 * an encrypted request parameter. The signature path runs getOwnSignatureMd5s, getSignatureMd5s
 * and getSignatureHashes, which reads certificates through getPackageSignatures, hashes each with
 * digest and formats it with bytesToHex. verifySignature then hashes the joined result and
 * compares it with expectedMd5. encryptParams combines getUserAgent, randomString and external
 * signing and cipher helpers. The only static fields are final constants, so calls depend on
 * nothing but their arguments and system services.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

	/**
	 * Lowercase hex MD5 that verifySignature compares against; the comparison lowercases its own
	 * value first.
	 */
	private static final String expectedMd5 = "917dfacf1d1f869da06956b4738163f9";

	public static float subtract(float v1, float v2) {
		// BigDecimal's double constructor throws NumberFormatException on NaN or infinity, so such
		// inputs short-circuit to 0 instead. Each float is widened to its exact binary value,
		// subtracted exactly, then rounded once back to float.
		if (Float.isInfinite(v1) || Float.isNaN(v1))
			return 0;
		if (Float.isInfinite(v2) || Float.isNaN(v2))
			return 0;
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.subtract(b2).floatValue();
	}

	/**
	 * @return ###0.000000 格式的字符串
	 */
	public static String formatFloat(float f){
		// Always six decimals and at least one integer digit, rounded half-even with the default
		// locale's symbols: 1.5f gives "1.500000" and 0.25f gives "0.250000".
		final DecimalFormat df=new DecimalFormat("###0.000000");
		return df.format(f);
	}

	/**
	 * 随机生成hash字符串。（ 生成小写字母，数字组合）
	 * 
	 * @param count 字符串长度
	 */
	public static String randomString(int count) {
		// Each character is drawn uniformly from the 36 lowercase letters and digits below.
		Random rand = new SecureRandom();
		String baseString = "0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			int number = rand.nextInt(baseString.length());
			sb.append(baseString.charAt(number));
		}
		// Only a count of zero or less leaves the buffer empty; then the current epoch seconds
		// followed by "ab" is returned, so the result is never empty.
		if (TextUtils.isEmpty(sb.toString())) {
			String time = (System.currentTimeMillis() / 1000) + "";
			time = time + "ab";
			return time;
		}
		return sb.toString();
	}

	/**
	 * 获取网络模式描述
	 */
	public static String getNetworkTypeName(Context context){
		NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
		String name = "UNKNOWN";
		// Any network type not listed here keeps the name UNKNOWN.
		switch (networkType){
			case NETWORK_WIFI:
				name = "WIFI";
				break;
			case NETWORK_2G:
				name = "2G";
				break;
			case NETWORK_3G:
				name = "3G";
				break;
			case NETWORK_4G:
				name = "4G";
				break;
			case NETWORK_5G:
				name = "5G";
				break;
			case NETWORK_ETHERNET:
				name = "ETHERNET";
				break;
			case NETWORK_NO:
				name = "NO_NETWORK";
				break;
		}
		return name;
	}

	private static String readStream(InputStream is) {
		InputStreamReader isr;
		BufferedReader br = null;
		String result = "";
		try {
			String line = "";
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			// Every line, the last one included, gets the platform line separator appended, so
			// non-empty output ends with one; on a read error the text read so far is returned.
			while ((line = br.readLine()) != null) {
				result += line;
				result += System.getProperty("line.separator");
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}
		}
		return result;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte becomes two lowercase hex digits, so an MD5 gives 32 characters.
			// toHexString drops leading zeros, hence the padding: 0x0A yields "a" and is written
			// "0a". The & 0xFF turns a negative byte such as -1 into 255, written "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String mapToJson(HashMap<String, String> header) {
		String strJson = "";
		// A null or empty map yields an empty string rather than "{}".
		if (header != null && !header.isEmpty()) {
			Iterator<String> it = header.keySet().iterator();
			JSONObject jo = new JSONObject();
			while (it.hasNext()) {
				try {
					String key = it.next();
					jo.put(key, header.get(key));
					// The JSON text is rebuilt after every put, so it ends up holding each key
					// whose put succeeded; a key whose put throws is left out.
					strJson = jo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return strJson;
	}


	public static String bytesToHex(byte[] bytes, boolean upper) {
		if (bytes == null) {
			return "";
		}
		char[] digists = upper ? hexUpperDigits : hexLowerDigits;
		int len = bytes.length;
		if (len <= 0) {
			return "";
		}
		char[] buf = new char[len << 1];
		for (int i = 0, j = 0; i < len; i++) {
			// The shift sign-extends negative bytes, so the mask keeps only the high nibble: 0xAB
			// (-85) >> 4 is -6, and -6 & 0x0f is 0xA. The next line adds the low nibble 0xB,
			// giving "AB".
			buf[j++] = digists[(bytes[i] >> 4) & 0x0f];
			buf[j++] = digists[bytes[i] & 0x0f];
		}
		return new String(buf);
	}

	private static final char[] hexUpperDigits = {'0', '1', '2', '3', '4',
		'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	private static final char[] hexLowerDigits = {'0', '1', '2', '3', '4',
		'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


	/**
	 * @param packageName          包名
	 * @param algorithm            摘要算法
	 * @return 每个签名的摘要，冒号分隔的大写十六进制
	 */
	private static List<String> getSignatureHashes(Context context, String packageName, String algorithm) {

		final List<String> result = new ArrayList<>();
		if (TextUtils.isEmpty(packageName)) {
			return result;
		}

		Signature[] signatureArray = getPackageSignatures(context, packageName);

		if (signatureArray != null && signatureArray.length > 0) {
			for (Signature signature : signatureArray) {
				byte[] bytes = signature.toByteArray();
				// An unknown algorithm makes digest return null, which bytesToHex turns into an
				// empty entry.
				byte[] digestBytes = digest(bytes, algorithm);
				String sigString = bytesToHex(digestBytes, true);
				// The lookbehind puts a colon before every hex pair that already has a pair to its
				// left, so "AB12CD" becomes "AB:12:CD".
				String colonSeparatedHex = sigString.replaceAll("(?<=[0-9A-F]{2})[0-9A-F]{2}", ":$0");
				result.add(colonSeparatedHex);
			}
		}
		return result;
	}

	static byte[] digest(byte[] bytes, String algorithm) {

		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		try {
			// 按指定算法计算摘要
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(bytes);
			//md.digest() 该函数返回值为存放哈希值结果的byte数组
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Locale getLocale(Configuration configuration) {
		// From API 24 the configuration holds a locale list whose first entry is the primary one;
		// older levels expose a single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return configuration.getLocales().get(0);
		} else {
			//noinspection deprecation
			return configuration.locale;
		}
	}


	/**
	 * 获取系统语言
	 */
	public static Locale getSystemLocale() {
		return getLocale(Resources.getSystem().getConfiguration());
	}

	public static boolean isHuawei() {
		// getRomInfo sets this literal when either brand or manufacturer contains it, so a match
		// on one field is enough.
		final String romName = getRomInfo().getRomName();
		return "huawei".equals(romName);
	}

	public static boolean canResolveIntent(Context context, Intent intent) {
		if (context == null) return false;
		if (intent == null) return false;
		final PackageManager packageManager = context.getPackageManager();
		// Flags of 0 apply no extra filtering; true means at least one activity can handle the
		// intent.
		final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
		return infos.size() > 0;
	}

	public static String getLanguageTag() {
		Locale locale = getSystemLocale();
		// For Chinese the tag carries a script. An explicit script on the system locale wins;
		// otherwise the default locale's country picks it, CN giving "zh-Hans" and TW or HK giving
		// "zh-Hant", while any other country leaves plain "zh". The script comes from the system
		// configuration but the country from Locale.getDefault().
		if (locale.getLanguage().equals("zh")) {
			// Locale.getScript exists only from API 21, so older levels decide by country alone
			// and fall through to the final return for other countries.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String localeScript = locale.getScript();
				if(TextUtils.isEmpty(localeScript)){
					if(Locale.getDefault().getCountry().equals("CN")){
						localeScript="Hans";
					}
					if(Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("HK")){
						localeScript="Hant";
					}
				}
				if (!TextUtils.isEmpty(localeScript)) {
					return locale.getLanguage() + "-" + localeScript;
				} else {
					return locale.getLanguage();
				}
			}  else {
				if(Locale.getDefault().getCountry().equals("CN")){
					return "zh-Hans";
				}
				if(Locale.getDefault().getCountry().equals("TW") ||
						Locale.getDefault().getCountry().equals("HK")){
					return "zh-Hant";
				}
			}
		} else if (locale.getLanguage().equals("in")) {
			// Java's Locale keeps the legacy code "in" for Indonesian, so it is rewritten to the
			// current "id".
			return "id";
		}else if(locale.getLanguage().equals("vi")){
			return "vi";
		}else {
			return locale.getLanguage();
		}
		return locale.getLanguage();
	}

	public static List<String> getSignatureMd5s(Context context,String packageName) {
		return getSignatureHashes(context, packageName, "MD5");
	}

	public static boolean isMobileDataConnected(Context context) {
		final NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Needs an active network that reports itself available and is of the mobile type; Wi-Fi
		// or no network gives false.
		return networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return null;
		return cm.getActiveNetworkInfo();
	}

	public static boolean isValidPassword(String input) {
		if (TextUtils.isEmpty(input))
			return false;
		// [^\\w] removes everything but ASCII letters, digits and underscore before the length
		// check: "ab-cd-ef-gh" becomes "abcdefgh" and passes.
		input = input.replaceAll("[^\\w]", "");
		if (TextUtils.isEmpty(input) || input.length() < 8) {
			return false;
		}
		// matches() must cover the whole string, so this rejects only one character repeated
		// throughout, such as "aaaaaaaa".
		if (input.matches("(\\w)(\\1)+")) {
			return false;
		}
		return true;
	}

	/**
	 * 去除非单词字符后至少8位，且不全是同一字符
	 */
	public static boolean isValidCode(String input) {
		if (TextUtils.isEmpty(input))
			return false;
		// Same stripping, length and repeated-character rules as isValidPassword.
		input = input.replaceAll("[^\\w]", "");
		if (TextUtils.isEmpty(input) || input.length() < 8) {
			return false;
		}
		if (input.matches("(\\w)(\\1)+")) {
			return false;
		}

		return true;
	}

	public static boolean isMobileDataEnabled(Context context) {
		boolean isEnabled = false;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null){
				return false;
			}
			// From API 26 the public isDataEnabled is used; older levels call getDataEnabled by
			// reflection. getDeclaredMethod throws rather than returning null when the method is
			// missing, and any exception ends in false.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				return telephonyManager.isDataEnabled();
			}else {
				final Method method = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
				if (null != method) {
					isEnabled = (boolean) method.invoke(telephonyManager);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	public static boolean isNumeric(String input){
		try {
			// Accepts an optional leading minus, digits and an optional fractional part: "-12.5"
			// matches, while "+1", "1." and ".5" do not. A null input throws inside matcher and is
			// caught, giving false.
			Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
			return pattern.matcher(input).matches();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isPhoneNumber(String phoneNumber){
		if (TextUtils.isEmpty(phoneNumber)){
			return false;
		}
		if (!isNumeric(phoneNumber)){
			return false;
		}
		// The length counts the whole string, so only inputs of exactly 11 characters pass.
		if (phoneNumber.length() != 11){
			return false;
		}
		return true;
	}

	public static String maskPhoneNumber(String phoneNumber){
		String maskPhoneNumber = "";
		try{
			// Masks the middle four digits of each 11-digit run: "12345678901" becomes
			// "123****8901". Text without such a run comes back unchanged, and null ends in the
			// catch, returning "".
			maskPhoneNumber = phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maskPhoneNumber;
	}

	public static boolean isSimReady(Context context){
		if (context == null){
			return false;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
		int simState = telephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}

	private static boolean containsAny(String target, String anotherTarget, String... checkValues) {
		for (String checkValue : checkValues) {
			if (target.contains(checkValue) || anotherTarget.contains(checkValue)) {
				return true;
			}
		}
		return false;
	}

	public static boolean openQqQrCode(Context context, String qqCode) {
		if (TextUtils.isEmpty(qqCode) || context == null) {
			return false;
		}
		Intent intent = new Intent();
		// The code is appended raw to a custom-scheme URI whose embedded web address is already
		// percent-encoded.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqCode));
		try {
			// With no app handling this scheme startActivity throws ActivityNotFoundException,
			// reported as false.
			context.startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean hasSpecialRom(Context context) {
		return RomChecker.hasSpecialRom(context);
	}

	public static boolean hasOtherRom(Context context) {
		return RomChecker.hasOtherRom(context);
	}

	public static Bitmap loadAssetBitmap(Context context, String bitmapName) {
		AssetManager am = context.getResources().getAssets();
		InputStream is;
		try {
			is = am.open(bitmapName);
			// decodeStream returns null for data it cannot decode, so null means either a missing
			// asset or an undecodable one.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Properties loadAssetProperties(Context context, String fileName) {
		InputStream inputStream = null;
		Properties properties;
		try {
			inputStream = context.getResources().getAssets().open(fileName);
			// Reads with the platform default charset; on an I/O error the result is null, never a
			// partly loaded Properties.
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			properties = new Properties();
			properties.load(bf);
		} catch (IOException e) {
			properties = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return properties;
	}

	public static boolean isPackageEnabled(Context context ,String pkgName){
		if (TextUtils.isEmpty(pkgName)) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try {
			// A package that is not installed lands in the catch and reads as not enabled.
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			return info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * 是否是有效的设备ID：不等于9774d56d682e549c，去除非单词字符后至少8位，且不全是同一字符
	 */
	public static boolean isValidDeviceId(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		// This exact value is rejected before stripping; any other input goes on to the stripping,
		// length and repeated-character rules.
		if (deviceId.equals("9774d56d682e549c")) {
			return false;
		}
		deviceId = deviceId.replaceAll("[^\\w]", "");
		if (TextUtils.isEmpty(deviceId) || deviceId.length() < 8) {
			return false;
		}
		if (deviceId.matches("(\\w)(\\1)+")) {
			return false;
		}
		return true;

	}

	/**
	 * 去除非单词字符后至少8位纯数字，且不全是同一字符
	 */
	public static boolean isValidNumericCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		}

		code = code.replaceAll("[^\\w]", "");
		if (TextUtils.isEmpty(code) || code.length() < 8) {
			return false;
		}

		//是否是数字
		if (!code.matches("^[0-9]*$")) {
			return false;
		}

		//是否全是同一字符
		if (code.matches("(\\w)(\\1)+")) {
			return false;
		}

		return true;
	}

	private static RomInfo getRomInfo() {
		final RomInfo romInfo = new RomInfo();
		final String brand = getBrand();
		final String manufacturer = getManufacturer();
		// Brand and manufacturer are lowercased, or "unknown" when empty, so the match ignores
		// case; otherwise the manufacturer string itself becomes the name.
		if (containsAny(brand, manufacturer, "huawei")) {
			romInfo.romName = "huawei";
		} else {
			romInfo.romName = manufacturer;
		}
		return romInfo;
	}

	private static String getBrand() {
		try {
			final String brand = Build.BRAND;
			if (!TextUtils.isEmpty(brand)) {
				return brand.toLowerCase();
			}
		} catch (Throwable e) {
		}
		return "unknown";
	}

	private static String getManufacturer() {
		try {
			final String manufacturer = Build.MANUFACTURER;
			if (!TextUtils.isEmpty(manufacturer)) {
				return manufacturer.toLowerCase();
			}
		} catch (Throwable e) {
		}
		return "unknown";
	}

	private static Signature[] getPackageSignatures(Context context, String packageName) {

		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			// API 28 replaced GET_SIGNATURES with GET_SIGNING_CERTIFICATES. With several signers
			// all current signers are returned; with one, its rotation history is returned, which
			// can hold more than one certificate, so callers may get several hashes either way.
			if (Build.VERSION.SDK_INT >= 28) {
				final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
				if (packageInfo == null) {
					return null;
				}
				final SigningInfo signingInfo = packageInfo.signingInfo;
				if (signingInfo.hasMultipleSigners()) {
					return signingInfo.getApkContentsSigners();
				} else {
					return signingInfo.getSigningCertificateHistory();
				}
			} else {
				final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (packageInfo == null) {
					return null;
				}
				return packageInfo.signatures;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readAssetText(Context context, String filename) {
		String Result = "";
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(filename));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			// Lines are joined with no separator, unlike readStream: a file holding "a" and "b" on
			// two lines yields "ab".
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}
		return Result;
	}

	/**
	 * Holds the name chosen by getRomInfo; the field is written only from the enclosing class.
	 */
	public static class RomInfo {
		private String romName;

		public String getRomName() {
			return romName;
		}

		@Override
		public String toString() {
			return "RomInfo{" +
					"name=" + romName +
					'}';
		}


	}


	public static String randomNonce(Context context) {
		Random rand = new SecureRandom();
		String baseString = "0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer();
		// Always eight characters from the same 36-symbol alphabet as randomString.
		for (int i = 0; i < 8; i++) {
			int number = rand.nextInt(baseString.length());
			sb.append(baseString.charAt(number));
		}
		return sb.toString();
	}

	public static Object newInstanceByName(String cls) {
		Object object = null;
		try {
			Class<?> clazz = Class.forName(cls);
			// Uses the no-argument constructor, made accessible so a private one also works; the
			// listed reflection failures are logged and give null.
			Constructor<?> constructorDetail = clazz
					.getDeclaredConstructor();
			constructorDetail.setAccessible(true);
			object = constructorDetail.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 校验本应用签名摘要是否与预期值一致
	 *
	 * @param context 上下文
	 */
	public static boolean verifySignature(Context context, AppBean mAppBean) {
		// The check runs only when PlatformHelper's platform test passes and the app bean is not
		// in debug mode; otherwise, and also when no signatures are found, the result is true.
		if (PlatformHelper.isRaStarPlatform(context) && !mAppBean.isDebug()) {
			List<String> signatures = getOwnSignatureMd5s(context);
			StringBuilder sb = new StringBuilder();
			if (signatures.size() != 0) {
				// The colon-separated MD5 strings are joined in the order returned, so a change in
				// signer order or count changes the final hash.
				for (String s : signatures) {
					sb.append(s);
				}
				String ss = EncryptUtils.encryptMD5ToString(sb.toString());
				return ss.toLowerCase().equals(expectedMd5);
			} else {
				return true;
			}
		}
		return true;
	}

	public static List<String> getOwnSignatureMd5s(Context context) {
		return getSignatureMd5s(context, context.getPackageName());
	}

	public static String getUserAgent(Context context) {
		String userAgent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Throwable e) {
			}
			// A failing or null WebView lookup falls back to the http.agent system property; if
			// that is null too, the result is an empty string.
			if (userAgent == null) {
				userAgent = System.getProperty("http.agent");
			}
		} else {
			userAgent = System.getProperty("http.agent");
		}
		StringBuilder sb = new StringBuilder();
		if (userAgent != null) {
			for (int i = 0, length = userAgent.length(); i < length; i++) {
				char c = userAgent.charAt(i);
				// Only printable ASCII from 0x20 to 0x7E is kept as-is; any other character
				// becomes a backslash-u escape with four lowercase hex digits, so 'é' (0xE9)
				// becomes backslash-u00e9.
				if (c > 0x1F && c < 0x7F) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 对参数签名后 AES 加密，返回 Base64(iv + 密文)
	 */
	public static String encryptParams(Context context, String appKey) {
		String encryptParams = "";
		try {
			String userAgent = EncryptUtils.encryptMD5ToString(getUserAgent(context)).toLowerCase();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("belong","ck");
			params.put("tag", com.dalterio.framework.config.SdkStore.isSdkRastar(context)?"sy-zy":"sy-channel");
			params.put("ver", com.dalterio.framework.config.SdkStore.getSdkversion(context));
			params.put("ua",userAgent);
			// The sign covers only the four entries above; "sign" is added afterwards, so it is
			// not part of its own input.
			String md5sign = RequestUrlBuilder.md5Sign(params,appKey);
			params.put("sign", md5sign);
			StringBuilder builder = new StringBuilder();
			// HashMap iteration order is unspecified, so the field order in the string can vary;
			// empty values are skipped, the rest are trimmed and URL-encoded, and the trailing '&'
			// is cut below.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				if (!TextUtils.isEmpty(entry.getValue())) {
					String val = entry.getValue().trim();
					String utf = "";
					try {
						utf = new String(val.getBytes(), "UTF-8");
						utf = URLEncoder.encode(utf, "UTF-8");
					} catch (Exception e) {
					}
					builder.append(key + "=" + utf + "&");
				}
			}
			String ss = builder.toString();
			ss = ss.lastIndexOf("&") != -1 ? ss.substring(0, ss.lastIndexOf("&")) : ss;

			// The 16 random characters serve as the IV bytes and are also prefixed in clear to the
			// encrypted text before the outer Base64.
			String iv = SystemUtils.randomString(16);
			byte[] intputData = ss.getBytes("UTF-8");
			// The cipher key is the lowercase hex MD5 of appKey taken as UTF-8, which is 32 bytes.
			byte[] key = EncryptUtils.encryptMD5ToString(appKey).toLowerCase().getBytes("UTF-8");
			byte[] ivBytes = iv.getBytes("UTF-8");
			String encryptString = EncryptUtils.encryptAES2Base64String(intputData, key, ivBytes);
			// An empty cipher result, or any throwable on the way, yields "".
			if (TextUtils.isEmpty(encryptString)) return "";
			encryptParams = EncodeUtils.base64Encode2String((iv + encryptString).getBytes("UTF-8"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return encryptParams;
	}

	public static Map<String, String> jsonToMap(String json){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// Each value is read through getString, so numbers and booleans come back as their
			// text; input that is not a JSON object gives an empty map.
			JSONObject obj = new JSONObject(json);
			Iterator<?> keys= obj.keys();
			while(keys.hasNext()){
				String key = (String)keys.next();
				map.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void trimMapValues(HashMap<String, String> params) {
		if (params != null && !params.isEmpty()) {
			Iterator<String> ks = params.keySet().iterator();
			while (ks.hasNext()) {
				String key = ks.next();
				// Replacing the value of an existing key is not a structural change, so this does
				// not trip the iterator's ConcurrentModificationException check.
				params.put(key, params.get(key).trim());
			}
		}
	}

	public static boolean setBase64Image(ImageView imageView, String base64Image) {
		if (imageView == null || TextUtils.isEmpty(base64Image)) {
			return false;
		}
		// The payload must follow a comma, as in "data:image/png;base64,<data>". Only the text
		// after the first comma is decoded; with no comma there is no image.
		String[] parts = base64Image.split(",");
		if (parts.length < 2) {
			return false;
		}
		byte[] bytes = EncodeUtils.base64Decode(parts[1]);

		// A null or empty decode result skips BitmapFactory, and bytes it cannot decode give a
		// null bitmap; either way the view is left unchanged and false is returned.
		Bitmap apBitmap = (bytes != null && bytes.length != 0)
				? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
				: null;
		if (apBitmap != null) {
			imageView.setImageBitmap(apBitmap);
			return true;
		}
		return false;
	}
}

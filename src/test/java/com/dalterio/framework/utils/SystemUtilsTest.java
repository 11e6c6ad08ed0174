/*
 * Exercises SystemUtils and UrlSafeCodec with the config loaded by MAppConfig.initConfig, whose
 * app key the tests use as "demo_app_key". The tests cover encode and decode round trips, refusing
 * a base64 image without its data prefix, and the signature check switched by the isSdkRastar
 * flag. The last test unpacks the encrypted sdk tag step by step to pin its layout and signature.
 */
package com.dalterio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;
import android.widget.ImageView;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.open.common.EncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app-key codec, the signature check's branches and the encrypted sdk tag. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    private Application app;
    private AppBean appBean;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appBean = MAppConfig.initConfig(app);
        SdkStore.setAppKey(app, appBean.getApp_key());
    }

    @Test
    public void urlSafeCodecRoundTripsWithAppKeyOnly() {
        String info = "{\"role_name\":\"勇者/+=?\",\"server_id\":\"77\"}";
        String encoded = UrlSafeCodec.encodeUrlSafeWithAppKey(app, info);
        // The URL-safe form must contain none of =, / or +, so it can go into a query without
        // escaping.
        assertFalse(encoded.matches(".*[=/+].*"));
        assertEquals(info, UrlSafeCodec.decodeUrlSafeWithAppKey(app, encoded));
        assertEquals(info, UrlSafeCodec.decodeUrlSafeWithKey(encoded, "demo_app_key"));
        // A wrong key only has to yield different text; the test does not require the decode to
        // fail.
        assertNotEquals(info, UrlSafeCodec.decodeUrlSafeWithKey(encoded, "wrong_key"));
        // Output of the plain encodeWithKey also decodes with the stored app key, so the explicit
        // key and the stored one are interchangeable.
        assertEquals(info, UrlSafeCodec.decodeWithAppKey(app, UrlSafeCodec.encodeWithKey(info, "demo_app_key")));
    }

    @Test
    public void base64ImageWithoutItsDataPrefixIsNoImage() {
        // The graphic captcha's image as plain base64, with no "data:image/png;base64," before it.
        assertFalse(SystemUtils.setBase64Image(new ImageView(app), "iVBORw0KGgo="));
    }

    @Test
    public void signatureCheckRunsOnOwnPlatformOnly() {
        // The check is expected to apply here, because the isSdkRastar flag is on and the config
        // is not in debug mode.
        assertTrue(SdkStore.isSdkRastar(app));
        assertFalse(appBean.isDebug());
        // The host package signed with some certificate (not the product's): refused.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{new Signature("3082010a0282010100c0ffee")});
        // Replaces the signing info of the app's own package, which changes what verifySignature
        // returns.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
        assertFalse(SystemUtils.verifySignature(app, appBean));
        // With the flag off, the same foreign signature passes, so the flag alone decides whether
        // the certificate is compared.
        SdkStore.setSdkRastar(app, false);
        assertTrue(SystemUtils.verifySignature(app, appBean));
    }

    @Test
    public void sdkTagIsSignedAndEncryptedWithAppKey() throws Exception {
        String tag = SystemUtils.encryptParams(app, "demo_app_key");
        // The tag is base64 of text whose first 16 characters are the IV and whose rest is base64
        // AES-CBC ciphertext. The key is the lowercase MD5 hex of the app key, 32 ASCII bytes,
        // which makes it AES-256.
        String plain = new String(Base64.decode(tag, Base64.DEFAULT), StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = EncryptUtils.encryptMD5ToString("demo_app_key").toLowerCase().getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(plain.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        String query = new String(cipher.doFinal(Base64.decode(plain.substring(16), Base64.DEFAULT)), StandardCharsets.UTF_8);
        HashMap<String, String> params = new HashMap<>();
        // The plaintext is a URL query. Each pair is split at its first =, so a value may itself
        // contain =, and values are URL-decoded.
        for (String pair : query.split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals("sy-zy", params.get("tag"));
        assertEquals("6.0.4", params.get("ver"));
        // sign is removed first because md5Sign is computed over the other parameters only.
        String sign = params.remove("sign");
        assertEquals(RequestUrlBuilder.md5Sign(params, "demo_app_key"), sign);
    }
}

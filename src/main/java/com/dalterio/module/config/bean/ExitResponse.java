package com.dalterio.module.config.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init-config reply: app, partner and game blocks, encoded key data and the exit-dialog
 * payload. Missing blocks read as empty values.
 */
public class ExitResponse {

    private final String googleKeyData;
    private final String sdkAppId;
    private final String environment;
    private final String clientSecretData;
    private final AppInfo appInfo;
    private final PartnerData partnerData;
    private final GameResponse gameResponse;
    private final Data data;

    public ExitResponse(JSONObject json) {
        googleKeyData = json.optString("google_key");
        sdkAppId = json.optString("sdk_app_id");
        environment = json.optString("environment");
        clientSecretData = json.optString("client_secret");
        appInfo = new AppInfo(json.optJSONObject("app"));
        partnerData = new PartnerData(json.optJSONObject("partner"));
        gameResponse = new GameResponse(json.optJSONObject("game"));
        data = new Data(json.optJSONObject("exit"));
    }

    public static ExitResponse parse(String json) throws JSONException {
        return new ExitResponse(new JSONObject(json));
    }

    public String getGoogleKeyData() {
        return googleKeyData;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getClientSecretData() {
        return clientSecretData;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public PartnerData getPartnerData() {
        return partnerData;
    }

    public GameResponse getGameResponse() {
        return gameResponse;
    }

    public Data getData() {
        return data;
    }

    public static class PartnerData {
        private final PartnerInfo partnerInfo;

        public PartnerData(JSONObject json) {
            partnerInfo = new PartnerInfo(json == null ? null : json.optJSONObject("info"));
        }

        public PartnerInfo getPartnerInfo() {
            return partnerInfo;
        }
    }

    public static class Data {
        private final ExitPayload payload;

        public Data(JSONObject json) {
            payload = new ExitPayload(json == null ? null : json.optJSONObject("payload"));
        }

        public ExitPayload getPayload() {
            return payload;
        }
    }
}

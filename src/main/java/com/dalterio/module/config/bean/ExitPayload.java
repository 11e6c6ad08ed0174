package com.dalterio.module.config.bean;

import org.json.JSONObject;

/**
 * Exit-dialog settings: type "1" (banner and three function buttons) or "2" (three games).
 */
public class ExitPayload {

    private final String type;
    private final String bannerUrl;
    private final String bannerLink;
    private final ButtonOneData buttonOne;
    private final ButtonTwoData buttonTwo;
    private final ButtonThreeData buttonThree;
    private final ExtraButtonOneData extraButtonOne;
    private final ExtraButtonTwoData extraButtonTwo;
    private final ExtraButtonThreeData extraButtonThree;

    public ExitPayload(JSONObject json) {
        JSONObject o = json == null ? new JSONObject() : json;
        type = o.optString("type");
        bannerUrl = o.optString("banner_url");
        bannerLink = o.optString("banner_link");
        buttonOne = new ButtonOneData(o.optJSONObject("button_one"));
        buttonTwo = new ButtonTwoData(o.optJSONObject("button_two"));
        buttonThree = new ButtonThreeData(o.optJSONObject("button_three"));
        extraButtonOne = new ExtraButtonOneData(o.optJSONObject("extra_button_one"));
        extraButtonTwo = new ExtraButtonTwoData(o.optJSONObject("extra_button_two"));
        extraButtonThree = new ExtraButtonThreeData(o.optJSONObject("extra_button_three"));
    }

    public String getType() {
        return type;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public ButtonOneData getButtonOne() {
        return buttonOne;
    }

    public ButtonTwoData getButtonTwo() {
        return buttonTwo;
    }

    public ButtonThreeData getButtonThree() {
        return buttonThree;
    }

    public ExtraButtonOneData getExtraButtonOne() {
        return extraButtonOne;
    }

    public ExtraButtonTwoData getExtraButtonTwo() {
        return extraButtonTwo;
    }

    public ExtraButtonThreeData getExtraButtonThree() {
        return extraButtonThree;
    }

    public static class ButtonData {
        private final String title;
        private final String url;
        private final String imageUrl;

        ButtonData(JSONObject json) {
            JSONObject o = json == null ? new JSONObject() : json;
            title = o.optString("title");
            url = o.optString("url");
            imageUrl = o.optString("image_url");
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class ExtraButtonData extends ButtonData {
        private final String iconUrl;
        private final String tag;

        ExtraButtonData(JSONObject json) {
            super(json);
            JSONObject o = json == null ? new JSONObject() : json;
            iconUrl = o.optString("icon_url");
            tag = o.optString("tag");
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class ButtonOneData extends ButtonData {
        ButtonOneData(JSONObject json) {
            super(json);
        }
    }

    public static class ButtonTwoData extends ButtonData {
        ButtonTwoData(JSONObject json) {
            super(json);
        }
    }

    public static class ButtonThreeData extends ButtonData {
        ButtonThreeData(JSONObject json) {
            super(json);
        }
    }

    public static class ExtraButtonOneData extends ExtraButtonData {
        ExtraButtonOneData(JSONObject json) {
            super(json);
        }
    }

    public static class ExtraButtonTwoData extends ExtraButtonData {
        ExtraButtonTwoData(JSONObject json) {
            super(json);
        }
    }

    public static class ExtraButtonThreeData extends ExtraButtonData {
        ExtraButtonThreeData(JSONObject json) {
            super(json);
        }
    }
}

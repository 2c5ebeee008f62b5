// Stand-in for the phone-number login SDK, which no registry serves (see README).
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * How the login page looks, each setting kept under its setter's name. The plain page uses those
 * that it has a place for; sizes, offsets and colours go unused.
 */
public class AuthUIConfig {
    final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    boolean is(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    String text(String name) {
        Object value = values.get(name);
        return value == null ? "" : value.toString();
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setScreenOrientation(int value) {
            return set("screenOrientation", value);
        }

        public Builder setNavHidden(boolean value) {
            return set("navHidden", value);
        }

        public Builder setStatusBarHidden(boolean value) {
            return set("statusBarHidden", value);
        }

        public Builder setPageBackgroundPath(String value) {
            return set("pageBackgroundPath", value);
        }

        public Builder setLogoHidden(boolean value) {
            return set("logoHidden", value);
        }

        public Builder setSloganHidden(boolean value) {
            return set("sloganHidden", value);
        }

        public Builder setNumberColor(int value) {
            return set("numberColor", value);
        }

        public Builder setNumberSizeDp(int value) {
            return set("numberSizeDp", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return set("numFieldOffsetY", value);
        }

        public Builder setLogBtnText(String value) {
            return set("logBtnText", value);
        }

        public Builder setLogBtnTextColor(int value) {
            return set("logBtnTextColor", value);
        }

        public Builder setLogBtnTextSizeDp(int value) {
            return set("logBtnTextSizeDp", value);
        }

        public Builder setLogBtnWidth(int value) {
            return set("logBtnWidth", value);
        }

        public Builder setLogBtnHeight(int value) {
            return set("logBtnHeight", value);
        }

        public Builder setLogBtnBackgroundPath(String value) {
            return set("logBtnBackgroundPath", value);
        }

        public Builder setLogBtnOffsetY(int value) {
            return set("logBtnOffsetY", value);
        }

        public Builder setSwitchAccText(String value) {
            return set("switchAccText", value);
        }

        public Builder setSwitchAccTextColor(int value) {
            return set("switchAccTextColor", value);
        }

        public Builder setSwitchAccTextSizeDp(int value) {
            return set("switchAccTextSizeDp", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return set("switchAccHidden", value);
        }

        public Builder setSwitchOffsetY(int value) {
            return set("switchOffsetY", value);
        }

        public Builder setPrivacyState(boolean value) {
            return set("privacyState", value);
        }

        public Builder setCheckBoxWidth(int value) {
            return set("checkBoxWidth", value);
        }

        public Builder setCheckBoxHeight(int value) {
            return set("checkBoxHeight", value);
        }

        public Builder setPrivacyBefore(String value) {
            return set("privacyBefore", value);
        }

        public Builder setPrivacyTextSizeDp(int value) {
            return set("privacyTextSizeDp", value);
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return set("privacyOffsetY_B", value);
        }

        public Builder setPrivacyMargin(int value) {
            return set("privacyMargin", value);
        }

        public Builder setVendorPrivacyPrefix(String value) {
            return set("vendorPrivacyPrefix", value);
        }

        public Builder setVendorPrivacySuffix(String value) {
            return set("vendorPrivacySuffix", value);
        }

        public Builder setWebNavColor(int value) {
            return set("webNavColor", value);
        }

        public Builder setWebNavTextColor(int value) {
            return set("webNavTextColor", value);
        }

        public Builder setProtocolShakePath(String value) {
            return set("protocolShakePath", value);
        }

        public Builder setLogBtnToastHidden(boolean value) {
            return set("logBtnToastHidden", value);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return set("appPrivacyOne", name).set("appPrivacyOneUrl", url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return set("appPrivacyTwo", name).set("appPrivacyTwoUrl", url);
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            return set("appPrivacyBaseColor", baseColor).set("appPrivacyProtocolColor", protocolColor);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}

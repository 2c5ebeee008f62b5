// Stand-in for the phone-number login SDK, which no registry serves (see README).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry point. Whether a number can be had is read from the phone's SIM state; the
 * login itself is the user's tap on LoginAuthActivity, the page that getLoginToken opens.
 */
public class PhoneNumberAuthHelper {
    /** The helper whose page is being opened or shown. */
    static PhoneNumberAuthHelper current;

    private final Context context;
    private String secretKey;
    TokenResultListener listener;
    AuthUIControlClickListener clickListener;
    AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    final Map<String, AuthRegisterViewConfig> views = new LinkedHashMap<>();
    boolean landscapeFullScreen;
    boolean hideNavigationBar;
    boolean expandCheckedScope;
    boolean userControlsCancel;
    Activity page;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public void setAuthSDKInfo(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAuthUIConfig(AuthUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        views.put(name, config);
    }

    public void removeAuthRegisterViewConfig() {
        views.clear();
    }

    /** The plain page is built in code and takes no XML layouts, so there are none to remove. */
    public void removeAuthRegisterXmlConfig() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean landscapeFullScreen) {
        this.landscapeFullScreen = landscapeFullScreen;
    }

    public void keepAllPageHideNavigationBar() {
        hideNavigationBar = true;
    }

    public void expandAuthPageCheckedScope(boolean expandCheckedScope) {
        this.expandCheckedScope = expandCheckedScope;
    }

    /** Back on the page then only reports 700000, and the app closes the page itself. */
    public void userControlAuthPageCancel() {
        userControlsCancel = true;
    }

    public void checkEnvAvailable(int serviceType) {
        String[] failure = failure();
        if (failure == null) {
            listener.onTokenSuccess(result("600024", "终端支持认证", null));
        } else {
            listener.onTokenFailed(result(failure[0], failure[1], null));
        }
    }

    public void accelerateLoginPage(int timeoutMs, PreLoginResultListener preLoginListener) {
        String vendor = telephony().getSimOperatorName();
        String[] failure = failure();
        if (failure == null) {
            preLoginListener.onTokenSuccess(vendor);
        } else {
            preLoginListener.onTokenFailed(vendor, failure[1]);
        }
    }

    public void getLoginToken(Context context, int timeoutMs) {
        String[] failure = failure();
        if (failure != null) {
            listener.onTokenFailed(result(failure[0], failure[1], null));
            return;
        }
        current = this;
        context.startActivity(new Intent(context, LoginAuthActivity.class));
    }

    public void quitLoginPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    void click(String code, String json) {
        if (clickListener != null) {
            clickListener.onClick(code, page, json);
        }
    }

    /** The code and message of why no number can be had, or null when it can. */
    private String[] failure() {
        if (secretKey == null || secretKey.isEmpty()) {
            return new String[] {"600017", "AppID Secret解析失败"};
        }
        if (telephony().getSimState() != TelephonyManager.SIM_STATE_READY) {
            return new String[] {"600007", "未检测到sim卡"};
        }
        return null;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String result(String code, String msg, String token) {
        Map<String, String> values = new HashMap<>();
        values.put("code", code);
        values.put("msg", msg);
        if (token != null) {
            values.put("token", token);
        }
        return new JSONObject(values).toString();
    }
}

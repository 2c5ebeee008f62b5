// Stand-in for the phone-number login SDK, which no registry serves (see README).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

/**
 * The login page that getLoginToken opens, built from the helper's AuthUIConfig: the login
 * button, the switch text and the privacy line, plus the app's own views in the root
 * RelativeLayout.
 */
public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current;
        helper.page = this;
        AuthUIConfig ui = helper.uiConfig;
        if (ui.values.containsKey("screenOrientation")) {
            setRequestedOrientation((Integer) ui.values.get("screenOrientation"));
        }
        if (ui.is("statusBarHidden") || helper.landscapeFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (helper.hideNavigationBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundResource(drawable(ui.text("pageBackgroundPath")));
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(body, bodyParams);

        LinearLayout privacy = new LinearLayout(this);
        CheckBox checkBox = new CheckBox(this);
        checkBox.setChecked(ui.is("privacyState"));
        TextView privacyText = new TextView(this);
        privacyText.setText(ui.text("privacyBefore") + ui.text("appPrivacyOne") + ui.text("appPrivacyTwo"));
        if (helper.expandCheckedScope) {
            privacyText.setOnClickListener(v -> checkBox.toggle());
        }
        privacy.addView(checkBox);
        privacy.addView(privacyText);

        Button login = new Button(this);
        login.setText(ui.text("logBtnText"));
        login.setTextColor((Integer) ui.values.getOrDefault("logBtnTextColor", 0xFFFFFFFF));
        login.setBackgroundResource(drawable(ui.text("logBtnBackgroundPath")));
        login.setOnClickListener(v -> {
            boolean checked = checkBox.isChecked();
            helper.click("700002", "{\"isChecked\":" + checked + "}");
            if (checked) {
                // The token is a random UUID made on the device, whereas the real SDK returns a
                // token from its service that an app server exchanges for the phone number.
                helper.listener.onTokenSuccess(
                    PhoneNumberAuthHelper.result("600000", "获取token成功", UUID.randomUUID().toString()));
            } else {
                privacy.startAnimation(AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier(ui.text("protocolShakePath"), "anim", getPackageName())));
                if (!ui.is("logBtnToastHidden")) {
                    Toast.makeText(this, ui.text("privacyBefore") + ui.text("appPrivacyOne"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        body.addView(login);

        if (!ui.is("switchAccHidden")) {
            TextView switchText = new TextView(this);
            switchText.setText(ui.text("switchAccText"));
            switchText.setOnClickListener(v ->
                helper.listener.onTokenFailed(PhoneNumberAuthHelper.result("700001", "用户切换其他登录方式", null)));
            body.addView(switchText);
        }
        body.addView(privacy);

        for (AuthRegisterViewConfig config : helper.views.values()) {
            if (config.view.getParent() != null) {
                ((ViewGroup) config.view.getParent()).removeView(config.view);
            }
            root.addView(config.view);
        }
        setContentView(root);
        helper.listener.onTokenSuccess(PhoneNumberAuthHelper.result("600001", "唤起授权页成功", null));
    }

    @Override
    public void onBackPressed() {
        helper.listener.onTokenFailed(PhoneNumberAuthHelper.result("700000", "用户取消登录", null));
        if (!helper.userControlsCancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper.page == this) {
            helper.page = null;
        }
    }

    private int drawable(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }
}

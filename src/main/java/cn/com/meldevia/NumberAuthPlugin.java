/*
 * Exposes a phone-number one-tap login SDK to the web layer as the Capacitor plugin "NumberAuth".
 * initialize must run first. It builds the PhoneNumberAuthHelper kept in mAuthHelper, which every
 * other method checks for and uses. checkEnvAvailable and accelerateLogin resolve their calls from
 * their own listeners. getLoginToken stores its call in currentCall, sets up the authorization
 * page and its listeners, then shows the page. The SDK's token callbacks and the custom
 * direct-enter button all compete to finish that stored call, and hasResolved lets only the first
 * of them resolve it.
 */
package cn.com.meldevia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录插件
 * 
 * 功能说明：
 * 1. 初始化号码认证SDK
 * 2. 加速预取号
 * 3. 获取运营商Token（拉起授权页）
 * 4. 处理各种登录结果和用户操作
 */
@CapacitorPlugin(name = "NumberAuth")
public class NumberAuthPlugin extends Plugin {
    
    private static final String TAG = "NumberAuthPlugin";
    /**
     * Null until initialize runs. The other methods treat null as not initialized, and each
     * initialize replaces it with a new instance.
     */
    private PhoneNumberAuthHelper mAuthHelper;
    /**
     * The getLoginToken call waiting for the user. It is not cleared after resolving, so
     * hasResolved must be checked before each use.
     */
    private PluginCall currentCall;
    
    // 防止 PluginCall 被多次 resolve/reject
    private boolean hasResolved = false;
    
    // ==================== SDK 初始化 ====================
    
    /**
     * 初始化 SDK
     * 
     * @param call 需包含 secretKey 参数
     */
    @PluginMethod
    public void initialize(PluginCall call) {
        String secretKey = call.getString("secretKey");
        
        // A missing or empty key rejects at once and leaves any existing helper untouched.
        if (secretKey == null || secretKey.isEmpty()) {
            call.reject("缺少 secretKey 参数");
            return;
        }
        
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("无法获取 Activity");
            return;
        }
        
        activity.runOnUiThread(() -> {
            // 如果已存在旧实例，先销毁
            if (mAuthHelper != null) {
                Log.d(TAG, "销毁旧的 SDK 实例");
                try {
                    mAuthHelper.quitLoginPage();
                } catch (Exception e) {
                    Log.w(TAG, "quitLoginPage 异常（可忽略）: " + e.getMessage());
                }
                // 清除旧的监听器
                mAuthHelper.setAuthListener(null);
                mAuthHelper = null;
            }
            
            // 创建新的 SDK 实例
            mAuthHelper = PhoneNumberAuthHelper.getInstance(getContext(), new TokenResultListener() {
                @Override
                public void onTokenSuccess(String jsonResultString) {
                    Log.d(TAG, "SDK 初始化 Token 成功: " + jsonResultString);
                }
                
                @Override
                public void onTokenFailed(String jsonResultString) {
                    Log.e(TAG, "SDK 初始化 Token 失败: " + jsonResultString);
                }
            });
            
            // 设置秘钥信息
            mAuthHelper.setAuthSDKInfo(secretKey);
            
            JSObject result = new JSObject();
            result.put("success", true);
            result.put("message", "SDK 初始化成功");
            // Resolved as soon as the key is set, without waiting for any SDK callback. Success
            // here does not mean the device can use one-tap login; checkEnvAvailable answers that.
            call.resolve(result);
        });
    }
    
    // ==================== 环境检测 ====================
    
    /**
     * 检查当前环境是否支持号码认证
     */
    @PluginMethod
    public void checkEnvAvailable(PluginCall call) {
        // When not initialized this resolves with success false instead of rejecting, so callers
        // branch on success. getLoginToken rejects in the same case.
        if (mAuthHelper == null) {
            JSObject result = new JSObject();
            result.put("success", false);
            result.put("message", "SDK 未初始化");
            call.resolve(result);
            return;
        }
        
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("无法获取 Activity");
            return;
        }
        
        activity.runOnUiThread(() -> {
            // 设置环境检测监听器
            mAuthHelper.setAuthListener(new TokenResultListener() {
                @Override
                public void onTokenSuccess(String jsonResultString) {
                    Log.d(TAG, "环境检查成功: " + jsonResultString);
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(jsonResultString);
                        String code = tokenRet.getCode();
                        
                        // 600000 或 600024 视为环境可用
                        boolean available = "600000".equals(code) || "600024".equals(code);
                        JSObject result = new JSObject();
                        result.put("success", available);
                        result.put("message", tokenRet.getMsg());
                        call.resolve(result);
                    } catch (Exception e) {
                        JSObject result = new JSObject();
                        result.put("success", false);
                        result.put("message", "解析错误");
                        call.resolve(result);
                    }
                }
                
                @Override
                public void onTokenFailed(String jsonResultString) {
                    Log.e(TAG, "环境检查失败: " + jsonResultString);
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(jsonResultString);
                        JSObject result = new JSObject();
                        result.put("success", false);
                        result.put("message", tokenRet.getMsg());
                        call.resolve(result);
                    } catch (Exception e) {
                        JSObject result = new JSObject();
                        result.put("success", false);
                        result.put("message", jsonResultString);
                        call.resolve(result);
                    }
                }
            });
            
            // 执行环境检测
            mAuthHelper.checkEnvAvailable(2);
        });
    }
    
    // ==================== 加速预取号 ====================
    
    /**
     * 加速预取号
     * 在拉起授权页前调用
     * 
     * @param call 可包含 timeout 参数（秒，默认3秒）
     */
    @PluginMethod
    public void accelerateLogin(PluginCall call) {
        if (mAuthHelper == null) {
            JSObject result = new JSObject();
            result.put("success", false);
            result.put("message", "SDK 未初始化");
            call.resolve(result);
            return;
        }
        
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("无法获取 Activity");
            return;
        }
        
        // Timeout is in seconds and defaults to 3.0 when the caller omits it.
        Double timeout = call.getDouble("timeout", 3.0);
        
        activity.runOnUiThread(() -> {
            // 加速预取号
            mAuthHelper.accelerateLoginPage((int) (timeout * 1000), new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String vendor) {
                    Log.d(TAG, "加速预取号成功: " + vendor);
                    JSObject result = new JSObject();
                    result.put("success", true);
                    result.put("message", "预取号成功");
                    // Both outcomes resolve and neither rejects. On failure, the SDK's errorMsg
                    // becomes the message and the vendor is only logged.
                    call.resolve(result);
                }
                
                @Override
                public void onTokenFailed(String vendor, String errorMsg) {
                    Log.e(TAG, "加速预取号失败: " + vendor + " - " + errorMsg);
                    JSObject result = new JSObject();
                    result.put("success", false);
                    result.put("message", errorMsg);
                    call.resolve(result);
                }
            });
        });
    }
    
    // ==================== 拉起授权页 ====================
    
    /**
     * 获取一键登录Token（运营商Token）
     * 会拉起授权页让用户确认登录
     * 
     * @param call 可包含 timeout 参数（秒，默认5秒）
     */
    @PluginMethod
    public void getLoginToken(PluginCall call) {
        // Unlike checkEnvAvailable and accelerateLogin, a missing helper rejects here.
        if (mAuthHelper == null) {
            call.reject("SDK 未初始化");
            return;
        }
        
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("无法获取 Activity");
            return;
        }
        
        // Replaces any earlier stored call, so the listeners and the button below can reach only
        // this one.
        currentCall = call;
        // Reset before the page is shown, so the listeners and the direct-enter button accept the
        // new call.
        hasResolved = false; // 每次调用时重置标志位
        // Timeout is in seconds and defaults to 5.0.
        Double timeout = call.getDouble("timeout", 5.0);
        
        Log.d(TAG, "getLoginToken 开始, timeout=" + timeout);
        
        activity.runOnUiThread(() -> {
            // ========== 设置授权页监听器 ==========
            mAuthHelper.setAuthListener(new TokenResultListener() {
                @Override
                public void onTokenSuccess(String jsonResultString) {
                    Log.d(TAG, "Token 成功");
                    
                    // 切回主线程处理
                    activity.runOnUiThread(() -> {
                        // 防止重复处理
                        if (hasResolved) {
                            return;
                        }
                        
                        try {
                            TokenRet tokenRet = TokenRet.fromJson(jsonResultString);
                            String code = tokenRet.getCode();
                            
                            // 600000：获取 Token 成功
                            if ("600000".equals(code)) {
                                hasResolved = true; // 标记已处理
                                
                                // 关闭授权页
                                mAuthHelper.quitLoginPage();
                                
                                // 返回Token给前端
                                JSObject result = new JSObject();
                                result.put("success", true);
                                result.put("token", tokenRet.getToken());
                                result.put("resultCode", code);
                                result.put("message", tokenRet.getMsg());
                                
                                currentCall.resolve(result);
                            }
                            // 600001：授权页拉起成功
                            else if ("600001".equals(code)) {
                                Log.d(TAG, "授权页拉起成功");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "解析 Token 错误", e);
                        }
                    });
                }
                
                @Override
                public void onTokenFailed(String jsonResultString) {
                    Log.e(TAG, "Token 失败: " + jsonResultString);
                    
                    // 切回主线程处理
                    activity.runOnUiThread(() -> {
                        // 防止重复处理
                        if (hasResolved) {
                            return;
                        }
                        
                        try {
                            TokenRet tokenRet = TokenRet.fromJson(jsonResultString);
                            String code = tokenRet.getCode();
                            
                            // 700000: 用户取消登录
                            if ("700000".equals(code)) {
                                hasResolved = true;
                                
                                // 关闭授权页
                                mAuthHelper.quitLoginPage();
                                
                                JSObject result = new JSObject();
                                result.put("success", false);
                                result.put("resultCode", "700000");
                                result.put("message", "用户取消登录");
                                currentCall.resolve(result);
                            }
                            // 700001: 用户选择其他方式登录
                            else if ("700001".equals(code)) {
                                hasResolved = true;
                                
                                // 关闭授权页
                                mAuthHelper.quitLoginPage();
                                
                                JSObject result = new JSObject();
                                result.put("success", false);
                                result.put("resultCode", "700001");
                                result.put("message", "用户选择验证码登录");
                                currentCall.resolve(result);
                            }
                            // 其他失败情况：原样返回结果码和信息
                            else {
                                hasResolved = true;
                                
                                // 关闭授权页
                                mAuthHelper.quitLoginPage();
                                
                                JSObject result = new JSObject();
                                result.put("success", false);
                                result.put("resultCode", code);
                                result.put("message", tokenRet.getMsg());
                                currentCall.resolve(result);
                            }
                        } catch (Exception e) {
                            // An unparseable failure resolves with resultCode "error" and the raw
                            // JSON as its message.
                            hasResolved = true;
                            JSObject result = new JSObject();
                            result.put("success", false);
                            result.put("resultCode", "error");
                            result.put("message", jsonResultString);
                            currentCall.resolve(result);
                        }
                    });
                }
            });
            
            // ========== 设置UI控件点击监听器 ==========
            mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
                @Override
                public void onClick(String code, Context context, String jsonString) {
                    Log.d(TAG, "UI Click: " + code + ", json: " + jsonString);
                    JSONObject jsonObject;
                    try {
                        // A null or empty payload gives null, so code 700002 is skipped. A
                        // malformed one gives an empty object, whose missing isChecked reads as
                        // false and is logged as unchecked.
                        jsonObject = TextUtils.isEmpty(jsonString) 
                            ? null 
                            : new JSONObject(jsonString);
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                    }
                    
                    // 700002 点击事件：检查协议是否勾选
                    if ("700002".equals(code)) {
                        if (jsonObject != null && !jsonObject.optBoolean("isChecked")) {
                            // 用户未勾选协议
                            Log.d(TAG, "用户未勾选协议");
                        }
                    }
                }
            });
            
            // ========== 配置授权页UI ==========
            configAuthPage(activity);
            
            // ========== SDK 配置 ==========
            // 横屏全屏
            mAuthHelper.keepAuthPageLandscapeFullSreen(true);
            // 保持所有页面隐藏导航栏
            mAuthHelper.keepAllPageHideNavigationBar();
            // 扩大协议勾选框点击范围
            mAuthHelper.expandAuthPageCheckedScope(true);
            
            // 由应用自行控制授权页的取消
            mAuthHelper.userControlAuthPageCancel();
            
            // ========== 拉起授权页 ==========
            // 拉起授权页（timeout单位：毫秒）
            mAuthHelper.getLoginToken(activity, (int) (timeout * 1000));
        });
    }
    
    /**
     * 配置授权页UI
     * 注意：左上角返回按钮通过 navHidden=true 隐藏
     */
    private void configAuthPage(Activity activity) {
        // Screen height in dp. For example, 1080 pixels at density 2.625 gives about 411.4.
        float density = activity.getResources().getDisplayMetrics().density;
        float heightDp = activity.getResources().getDisplayMetrics().heightPixels / density;
        
        // 移除之前添加的自定义布局（若存在）
        mAuthHelper.removeAuthRegisterXmlConfig();
        // 移除之前添加的自定义View（若存在）
        mAuthHelper.removeAuthRegisterViewConfig();
        
        // ========== 添加自定义"直接进入"按钮（右上角） ==========
        android.widget.Button directEnterButton = new android.widget.Button(activity);
        directEnterButton.setText("直接进入 ›");
        directEnterButton.setTextColor(Color.parseColor("#46C8F8")); // 蓝色
        directEnterButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16);
        directEnterButton.setAllCaps(false); // 不大写
        
        // 设置按钮背景样式（圆角、半透明白色）
        android.graphics.drawable.GradientDrawable backgroundDrawable = new android.graphics.drawable.GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#E6FFFFFF")); // 90%不透明度的白色
        // dpToPx cuts the result to an int: 22dp at density 2.625 gives 57.75, which becomes 57px.
        backgroundDrawable.setCornerRadius(dpToPx(activity, 22)); // 圆角22dp
        directEnterButton.setBackground(backgroundDrawable);
        
        // 设置内边距
        int paddingH = dpToPx(activity, 20); // 水平内边距20dp
        int paddingV = dpToPx(activity, 10); // 垂直内边距10dp
        directEnterButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        
        // 设置布局参数（右上角）
        android.widget.RelativeLayout.LayoutParams buttonParams = new android.widget.RelativeLayout.LayoutParams(
            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, // 按钮宽度自适应
            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT  // 按钮高度自适应
        );
        buttonParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);     // 顶部对齐
        buttonParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);   // 右侧对齐
        buttonParams.topMargin = dpToPx(activity, 0);                             // 距离顶部0dp
        buttonParams.rightMargin = dpToPx(activity, 20);                          // 距离右边20dp
        directEnterButton.setLayoutParams(buttonParams);
        
        // 按钮点击事件
        directEnterButton.setOnClickListener(v -> {
            if (!hasResolved && currentCall != null) {
                hasResolved = true;
                
                // 关闭授权页
                mAuthHelper.quitLoginPage();
                
                JSObject result = new JSObject();
                result.put("success", false);
                result.put("resultCode", "700002_direct_enter");
                result.put("message", "用户选择直接进入");
                currentCall.resolve(result);
            }
        });
        
        // 添加自定义View到授权页
        mAuthHelper.addAuthRegistViewConfig("direct_enter_btn", 
            new AuthRegisterViewConfig.Builder()
                .setView(directEnterButton)                  // 设置自定义View
                .setRootViewId(0)                            // 根视图ID
                .build());
        
        // ========== 基础UI配置 ==========
        int screenHeight = (int)heightDp;
        
        // 垂直位置按间距单位计算：每个间距单位 = (屏高dp - 50) / 10
        int space = (screenHeight - 50) / 10;
        
        // With space 36, the number sits at 36*3-40 = 68, the login button at 36*5-40 = 140, and
        // the switch link at 36*6+10 = 226. Each offset grows with screen height.
        AuthUIConfig config = new AuthUIConfig.Builder()
            // 界面配置
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) // 屏幕方向：横屏
            .setNavHidden(true)                                // 隐藏导航栏（隐藏左上角返回按钮）
            .setStatusBarHidden(true)                          // 隐藏状态栏
            .setPageBackgroundPath("bg_login")                 // 设置整个授权页的背景
            
            // Logo配置
            .setLogoHidden(true)                               // 隐藏APP LOGO
            
            // 手机号配置
            .setSloganHidden(true)                            // 隐藏 slogan
            .setNumberColor(Color.BLACK)                       // 手机号颜色黑色
            .setNumberSizeDp(26)                               // 手机号字号26dp
            .setNumFieldOffsetY((space*3)-40)                           // 手机号Y偏移
            
            // 登录按钮配置
            .setLogBtnText("本机号码一键登录")                 // 按钮文字
            .setLogBtnTextColor(Color.WHITE)                   // 按钮文字颜色 #FFFFFF
            .setLogBtnTextSizeDp(18)                           // 按钮文字大小18dp
            .setLogBtnWidth(280)                               // 按钮宽度 280dp
            .setLogBtnHeight(50)                               // 按钮高度 50dp
            .setLogBtnBackgroundPath("btn_login")              // 设置登录按钮背景图片
            .setLogBtnOffsetY((space*5)-40)                            // 按钮Y偏移
            
            // 切换账号配置
            .setSwitchAccText("其他登录方式")                   // 切换账号文字
            .setSwitchAccTextColor(Color.parseColor("#37B9F5")) // 切换账号文字颜色#37B9F5
            .setSwitchAccTextSizeDp(16)                        // 切换账号文字大小16dp
            .setSwitchAccHidden(false)                         // 显示切换账号按钮
            .setSwitchOffsetY(((space*6))+10)                           // 切换账号Y偏移
            
            // 隐私协议配置
            .setPrivacyState(false)                            // 协议默认不勾选
            .setCheckBoxWidth(24)                              // 勾选框 24dp×24dp
            .setCheckBoxHeight(24)
            .setPrivacyBefore("我已阅读并同意")                 // 协议前缀
            .setAppPrivacyOne("《隐私政策》", "https://app-host.example/privacy.html") // 隐私政策
            .setAppPrivacyTwo("《服务条款》", "https://app-host.example/terms.html") // 服务协议
            .setAppPrivacyColor(Color.BLACK, Color.parseColor("#37B9F5")) // 协议文字颜色 黑色，协议名颜色#37B9F5
            .setPrivacyTextSizeDp(16)                          // 隐私协议文字大小16dp
            .setPrivacyOffsetY_B(30)                       // 协议Y偏移
            .setPrivacyMargin(50)                              // 隐私协议左右边距
            
            // 协议页配置
            .setVendorPrivacyPrefix("《")                      // 协议书名号前缀
            .setVendorPrivacySuffix("》")                      // 协议书名号后缀
            .setWebNavColor(Color.parseColor("#37B9F5"))       // 协议页导航栏背景色 #37B9F5
            .setWebNavTextColor(Color.WHITE)                   // 协议页导航栏文字颜色 #FFFFFF
            .setProtocolShakePath("protocol_shake")            // 协议抖动动画文件名
            .setLogBtnToastHidden(true)                        // 点击登录按钮时不显示toast
            .create();
        
        // Applied before getLoginToken shows the page, so a new config takes effect on each call.
        mAuthHelper.setAuthUIConfig(config);
    }
    
    /**
     * dp转px工具方法
     */
    private int dpToPx(Context context, int dp) {
        // Uses the same display density as configAuthPage. The product is cut down to whole
        // pixels.
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }
    
    // ==================== 取消登录 ====================
    
    /**
     * 取消登录，关闭授权页
     */
    @PluginMethod
    public void cancelLogin(PluginCall call) {
        // Closes the page only when a helper exists and always resolves empty. It does not itself
        // resolve the stored getLoginToken call or set hasResolved.
        if (mAuthHelper != null) {
            mAuthHelper.quitLoginPage();
        }
        
        call.resolve();
    }
}

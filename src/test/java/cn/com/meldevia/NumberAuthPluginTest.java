package cn.com.meldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** NumberAuth's jobs, called as the page calls them through Capacitor's bridge. */
public class NumberAuthPluginTest extends AndroidHost {
    /**
     * Set by openPage; view and the finishing checks need it.
     */
    private LoginAuthActivity page;

    @Before
    public void setUp() {
        launch();
        sim(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void initializeNeedsASecretKey() throws Exception {
        assertEquals("缺少 secretKey 参数", call("initialize", "{\"secretKey\":\"\"}").getJSONObject("error").getString("message"));
        assertTrue(data(call("initialize", "{\"secretKey\":\"key\"}")).getBoolean("success"));
    }

    @Test
    public void checkEnvAvailableFollowsTheSimCard() throws Exception {
        // Before initialize, checkEnvAvailable resolves with a message in data, while
        // getLoginToken below rejects with an error.
        assertEquals("SDK 未初始化", data(call("checkEnvAvailable", "{}")).getString("message"));
        call("initialize", "{\"secretKey\":\"key\"}");
        assertTrue(data(call("checkEnvAvailable", "{}")).getBoolean("success"));
        sim(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(data(call("checkEnvAvailable", "{}")).getBoolean("success"));
    }

    @Test
    public void accelerateLoginFollowsTheSimCard() throws Exception {
        call("initialize", "{\"secretKey\":\"key\"}");
        assertTrue(data(call("accelerateLogin", "{\"timeout\":2.5}")).getBoolean("success"));
        sim(TelephonyManager.SIM_STATE_ABSENT);
        JSONObject result = data(call("accelerateLogin", "{}"));
        assertFalse(result.getBoolean("success"));
        assertEquals("未检测到sim卡", result.getString("message"));
    }

    @Test
    public void getLoginTokenNeedsInitialize() throws Exception {
        assertEquals("SDK 未初始化", call("getLoginToken", "{}").getJSONObject("error").getString("message"));
    }

    @Test
    public void checkedLoginGivesTheToken() throws Exception {
        openPage();
        // The first tap happens with the privacy box unchecked. It starts the shake animation on
        // the box's parent row and gives no token.
        view(TextView.class, "本机号码一键登录").performClick();
        // An empty text matches the first CheckBox in depth-first order.
        CheckBox privacy = view(CheckBox.class, "");
        assertNotNull(((View) privacy.getParent()).getAnimation());
        // An empty step yields no script, so null here means the open call is still unanswered.
        assertNull(settle(() -> { }));
        privacy.setChecked(true);
        JSONObject result = data(settle(() -> view(TextView.class, "本机号码一键登录").performClick()));
        assertEquals("600000", result.getString("resultCode"));
        assertFalse(result.getString("token").isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void switchTextAndBackGiveTheirCodes() throws Exception {
        openPage();
        assertEquals("700001", data(settle(() -> view(TextView.class, "其他登录方式").performClick())).getString("resultCode"));
        openPage();
        assertEquals("700000", data(settle(() -> page.onBackPressed())).getString("resultCode"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void directEnterSettlesTheCallOnce() throws Exception {
        openPage();
        JSONObject result = data(settle(() -> view(TextView.class, "直接进入 ›").performClick()));
        assertEquals("700002_direct_enter", result.getString("resultCode"));
        assertFalse(result.getBoolean("success"));
        assertTrue(page.isFinishing());
        // Back on the finished page sends nothing, so the call was answered exactly once.
        assertNull(settle(() -> page.onBackPressed()));
    }

    @Test
    public void cancelLoginClosesThePage() throws Exception {
        openPage();
        assertNotNull(call("cancelLogin", "{}"));
        assertTrue(page.isFinishing());
    }

    private JSONObject call(String method, String options) throws Exception {
        return call("NumberAuth", method, options);
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        // A null answer fails here with NullPointerException, and an answer without "data" fails
        // with JSONException.
        return answer.getJSONObject("data");
    }

    private void sim(int state) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(state);
    }

    /** Initializes the SDK, asks for the token and opens the login page that it started. */
    private void openPage() throws Exception {
        call("initialize", "{\"secretKey\":\"key\"}");
        // null because getLoginToken answers only once the page settles the call.
        assertNull(call("getLoginToken", "{}"));
        // getNextStartedActivity removes the intent it returns. setup() runs onCreate, which reads
        // the helper that getLoginToken stored.
        page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(activity).getNextStartedActivity())
            .setup().get();
    }

    /** The page's view of that type, with that text unless the text is empty. */
    private <T extends View> T view(Class<T> type, String text) {
        T found = find(page.getWindow().getDecorView(), type, text);
        assertNotNull(text, found);
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A non-empty text casts the view to TextView, so it must be paired with a TextView type
        // such as Button or CheckBox.
        if (type.isInstance(view) && (text.isEmpty() || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The instanceof check stops the loop at leaves. The search is depth-first and returns the
        // first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Checks MainActivity after launch. It checks that NumberAuth is registered and the WebView
 * settings are applied. It checks how MainActivity's own WebChromeClient answers microphone
 * requests: at once, after the runtime prompt, or passed on. It also checks that the status bar is
 * kept hidden and that window insets reach the page as CSS variables only below API 35. The
 * permission tests hand Request objects straight to the chrome client and read back what was
 * granted. The inset tests dispatch fixed insets to the WebView and read the last script it
 * evaluated.
 */
package cn.com.meldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AndroidHost {
    /** A WebView permission request that records what it was granted ("deny" when denied). */
    static class Request extends PermissionRequest {
        final String[] resources;
        /**
         * One entry per grant or deny, in order, so a test sees both what was answered and how
         * many times.
         */
        final List<String> answers = new ArrayList<>();

        Request(String... resources) {
            this.resources = resources;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://localhost");
        }

        @Override
        public String[] getResources() {
            return resources;
        }

        @Override
        public void grant(String[] granted) {
            // Granting audio and video together records a single entry "audio,video" in the order
            // given, which is why the mixed request below expects a list of one joined string.
            answers.add(String.join(",", granted));
        }

        @Override
        public void deny() {
            answers.add("deny");
        }
    }

    @Test
    public void startRegistersNumberAuthAndSetsUpTheWebView() {
        launch();
        assertNotNull(activity.getBridge().getPlugin("NumberAuth"));
        WebSettings settings = activity.getBridge().getWebView().getSettings();
        // Both settings are read back from the bridge's WebView as MainActivity left them after
        // start.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        // getEnclosingClass gives MainActivity only for a class declared inside it, so this shows
        // MainActivity replaced the bridge's chrome client with its own.
        assertSame(MainActivity.class, chromeClient().getClass().getEnclosingClass());
    }

    @Test
    public void microphoneIsGrantedAtOnceWhenRecordAudioIsGranted() {
        launch();
        // With RECORD_AUDIO already held, the grant is expected synchronously: the assert runs
        // before any looper idle.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Request request = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chromeClient().onPermissionRequest(request);
        assertEquals(List.of(PermissionRequest.RESOURCE_AUDIO_CAPTURE), request.answers);

        // Audio plus video needs CAMERA and MODIFY_AUDIO_SETTINGS too. This answer is read only
        // after the main looper has run its queue, and it must be one grant of both resources.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Request withCamera = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
            PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chromeClient().onPermissionRequest(withCamera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PermissionRequest.RESOURCE_AUDIO_CAPTURE + ","
            + PermissionRequest.RESOURCE_VIDEO_CAPTURE), withCamera.answers);
    }

    @Test
    public void microphoneWaitsForTheRuntimePermissionAndIsSettledOnce() {
        launch();
        Request granted = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chromeClient().onPermissionRequest(granted);
        // Without RECORD_AUDIO the activity prompts under request code 1001 and leaves the page's
        // request unanswered until the result arrives.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        assertTrue(granted.answers.isEmpty());
        int[] yes = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1001, asked.requestedPermissions, yes);
        // The same result arrives twice, yet answers keeps one entry, so the pending request is
        // answered once and then dropped.
        activity.onRequestPermissionsResult(1001, asked.requestedPermissions, yes);
        assertEquals(List.of(PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted.answers);

        Request denied = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chromeClient().onPermissionRequest(denied);
        // A new pending request is settled by a later result for code 1001; a denial gives "deny".
        activity.onRequestPermissionsResult(1001, asked.requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("deny"), denied.answers);
    }

    @Test
    public void requestsWithoutAudioGoOnToCapacitor() {
        launch();
        // A request without audio capture is expected to be granted as asked, with no runtime
        // prompt at all.
        Request request = new Request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        chromeClient().onPermissionRequest(request);
        assertEquals(List.of(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID), request.answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void statusBarStaysHidden() {
        launch();
        assertFalse(statusBarVisible());
        WindowInsetsControllerCompat controller =
            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            controller.getSystemBarsBehavior());
        // Showing the bar works until focus returns: onWindowFocusChanged(true) hides it again
        // once the main looper runs.
        controller.show(WindowInsetsCompat.Type.statusBars());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statusBarVisible());
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(statusBarVisible());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void insetsReachThePageAsCssVariablesBelowApi35() {
        // Forced before launch, so MainActivity takes its pre-35 inset path while it is created.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        launch();
        WebView webView = activity.getBridge().getWebView();
        dispatchInsets(webView);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // At 420dpi the density is 420 / 160 = 2.625, so the 63px status bar gives 63 / 2.625 = 24
        // CSS px and the 42px navigation bar gives 42 / 2.625 = 16 CSS px.
        assertTrue(script, script.contains("'--safe-area-inset-top',    '24px'"));
        assertTrue(script, script.contains("'--safe-area-inset-bottom', '16px'"));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void insetsAreNotSentFromApi35() {
        launch();
        WebView webView = activity.getBridge().getWebView();
        dispatchInsets(webView);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // String.valueOf because the WebView may have evaluated no script at all, leaving the last
        // script null.
        assertFalse(String.valueOf(script), String.valueOf(script).contains("safe-area-inset"));
    }

    private void dispatchInsets(WebView webView) {
        // The top inset comes from the status bar and the bottom inset from the navigation bar;
        // these are the pixel values behind the 24px and 16px above.
        ViewCompat.dispatchApplyWindowInsets(webView, new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 63, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 42))
            .build());
        // Runs whatever the inset handling posted, such as the evaluateJavascript, before the
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean statusBarVisible() {
        return activity.getWindow().getDecorView().getRootWindowInsets()
            .isVisible(android.view.WindowInsets.Type.statusBars());
    }

    private WebChromeClient chromeClient() {
        // The shadow returns the client last set on the WebView, which is MainActivity's own after
        // start.
        return shadowOf(activity.getBridge().getWebView()).getWebChromeClient();
    }
}

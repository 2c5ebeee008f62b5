/*
 * Hosts the Capacitor bridge web view and registers NumberAuthPlugin before the bridge is built.
 * It lets page media play without a tap and routes the page's microphone requests to the Android
 * RECORD_AUDIO permission. A microphone request that needs the system dialog is kept in
 * pendingPermissionRequest until onRequestPermissionsResult grants or denies it. The status bar is
 * hidden on start and each time the window regains focus. Below Android 15, the bar heights are
 * also written into the page as CSS variables.
 */
package cn.com.meldevia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.PermissionRequest;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;

public class MainActivity extends BridgeActivity {
  /**
   * Set only while the system dialog for a web microphone request is open, and cleared once the
   * dialog answers.
   */
  private PermissionRequest pendingPermissionRequest;
  private static final int PERMISSION_REQUEST_CODE = 1001;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registered before super.onCreate, which creates the bridge, so the bridge knows the plugin
    // when it starts.
    this.registerPlugin(NumberAuthPlugin.class);
    super.onCreate(savedInstanceState);

    if (this.bridge != null && this.bridge.getWebView() != null) {
      android.webkit.WebSettings settings = this.bridge.getWebView().getSettings();
      settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      settings.setMediaPlaybackRequiresUserGesture(false);

      // 自定义 WebChromeClient，只处理麦克风权限，其他权限交给 Capacitor 默认处理
      this.bridge.getWebView().setWebChromeClient(new BridgeWebChromeClient(this.bridge) {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
          String[] resources = request.getResources();
          for (String r : resources) {
            // Only a request whose single resource is audio capture is handled here. Because of
            // the length check, audio requested together with the camera goes to the default
            // handling below.
            if (resources.length == 1 && PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
              if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)
                  == PackageManager.PERMISSION_GRANTED) {
                request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
              } else {
                // Without the OS permission, the web request is kept and answered later in
                // onRequestPermissionsResult.
                MainActivity.this.pendingPermissionRequest = request;
                ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
              }
              return; // 麦克风请求已处理，不继续默认处理
            }
          }
          // 其他权限（摄像头等，含与麦克风同时请求的）交给 Capacitor 默认处理
          super.onPermissionRequest(request);
        }
      });
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    hideSystemBars();

    // On API levels below 35, the inset heights are handed to the page through CSS variables.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      if (this.bridge != null && this.bridge.getWebView() != null) {
        final android.webkit.WebView webView = this.bridge.getWebView();
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
          // On a 2.625 density screen, a 63px status bar becomes Math.round(63 / 2.625) = 24,
          // written as '24px'.
          int topPx    = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
          int bottomPx = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
          float density     = getResources().getDisplayMetrics().density;
          int   topDp       = Math.round(topPx    / density);
          int   bottomDp    = Math.round(bottomPx / density);

          String js = String.format(java.util.Locale.ROOT,
              "document.documentElement.style.setProperty('--safe-area-inset-top',    '%dpx');" +
              "document.documentElement.style.setProperty('--safe-area-inset-bottom', '%dpx');",
              topDp, bottomDp
          );
          // The script is posted so it runs on the web view's thread after the current inset
          // dispatch.
          webView.post(() -> webView.evaluateJavascript(js, null));
          return insets;
        });
        // Asks for a new inset pass so the listener runs now and not only on the next change.
        webView.requestApplyInsets();
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) { hideSystemBars(); }
  }

  private void hideSystemBars() {
    WindowInsetsControllerCompat controller =
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    // Only the status bar is hidden. A swipe shows it for a short time, and focus changes hide it
    // again.
    controller.hide(WindowInsetsCompat.Type.statusBars());
    controller.setSystemBarsBehavior(
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSION_REQUEST_CODE) {
      if (pendingPermissionRequest != null) {
        // grantResults[0] belongs to RECORD_AUDIO, the only permission asked for. Empty results,
        // as from an interrupted dialog, count as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          pendingPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
          Log.d("MainActivity", "麦克风权限已授予");
        } else {
          pendingPermissionRequest.deny();
          Log.w("MainActivity", "麦克风权限被拒绝");
        }
        // Cleared so a later callback with the same code cannot answer the same web request twice.
        pendingPermissionRequest = null;
      }
    }
  }
}

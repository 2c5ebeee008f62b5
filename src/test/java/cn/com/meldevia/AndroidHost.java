/*
 * Base class for the Robolectric tests and for Start. It registers an installed WebView package
 * and swaps ServiceWorkerController.getInstance for a controller that does nothing, then starts
 * MainActivity from the app's own launch intent. launch must run first, because call and settle
 * both go through the activity's bridge. call builds the message the page's script would post to
 * the "androidBridge" interface and passes it to settle. settle runs the step, drains the bridge's
 * thread and then the main looper, and parses the last script the bridge evaluated back into JSON.
 */
package cn.com.meldevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Android as a phone has it, for the tests and the start: Robolectric with what it lacks (an
 * installed WebView package and a ServiceWorkerController), launching MainActivity as the launcher
 * does, and the page's way into the plugins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.ShadowServiceWorkerController.class)
public abstract class AndroidHost {
    /**
     * Set by launch and null until then; call and settle dereference it without a check.
     */
    protected MainActivity activity;
    /**
     * Pre-incremented, so the first message of a test carries id "1". JUnit 4 makes a new instance
     * for each test, so the count restarts with every test.
     */
    private int callbackId;

    protected MainActivity launch() {
        // Registered before buildActivity, so ShadowWebView already reports this package and
        // version while the activity is being created.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry. The package manager gives null when
        // the app declares no launcher activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, postCreate, resume and visible, so the bridge and its
        // WebView exist once this returns.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return activity;
    }

    /** Calls a plugin as the page does; the bridge's answer, or null when none came. */
    protected JSONObject call(String pluginId, String methodName, String options) throws Exception {
        // The shadow keeps the interfaces the bridge registered on its WebView, so the handler can
        // be called directly without running any JavaScript.
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView())
            .getJavascriptInterface("androidBridge");
        // For call("NumberAuth", "initialize", "{\"secretKey\":\"key\"}") as the first call, this
        // posts
        // {"callbackId":"1","pluginId":"NumberAuth","methodName":"initialize","options":{"secretKey":"key"}}.
        // options is pasted in raw and must be JSON object text; pluginId and methodName go in
        // unescaped and must hold no quotes.
        return settle(() -> handler.postMessage("{\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\""
            + pluginId + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}"));
    }

    /**
     * Does the step, then runs what the plugins' thread and the main thread have queued. Returns
     * what the bridge sent the page meanwhile (window.Capacitor.fromNative's argument), or null.
     */
    protected JSONObject settle(Runnable step) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        webView.evaluateJavascript("", null); // so that only this step's answer is read below
        step.run();
        CountDownLatch pluginsIdle = new CountDownLatch(1);
        // The countdown is queued behind whatever the step put on the bridge's thread, so its
        // firing marks that earlier work as run. The await result is ignored: after ten seconds
        // the method simply goes on.
        activity.getBridge().execute(pluginsIdle::countDown);
        pluginsIdle.await(10, TimeUnit.SECONDS);
        // This comes second because plugin work posts its answer to the main thread; idling the
        // main looper first would miss those posts.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "window.Capacitor.fromNative(";
        // If nothing was evaluated after the empty script above, the last script is "" and the
        // result is null. Otherwise "window.Capacitor.fromNative({...})" loses its prefix and its
        // final ")", leaving "{...}".
        return script.startsWith(prefix)
            ? new JSONObject(script.substring(prefix.length(), script.length() - 1)) : null;
    }

    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {
                }
            };
        }
    }
}

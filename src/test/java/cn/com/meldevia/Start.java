/*
 * Entry point that runs its own single test through JUnitCore, so launch runs under the
 * Robolectric runner inherited from AndroidHost. The test prints the activity, the bridge, the
 * loaded URL and the NumberAuth plugin instance. The process exits 0 when the test passed and 1
 * otherwise.
 */
package cn.com.meldevia;

import org.junit.Test;
import org.junit.runner.JUnitCore;

/**
 * The start, outside the test run: launches MainActivity under Robolectric as Android launches a
 * launcher activity, and prints what came up.
 */
public class Start extends AndroidHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("Activity: " + activity.getComponentName().flattenToShortString());
        System.out.println("Bridge: " + activity.getBridge());
        System.out.println("URL loaded: " + activity.getBridge().getWebView().getUrl());
        System.out.println("NumberAuth plugin: " + activity.getBridge().getPlugin("NumberAuth").getInstance());
    }
}

// Stand-in for the phone-number login SDK, which no registry serves (see README).
package com.mobile.auth.gatewayauth;

import android.view.View;

/** An app's own view, added to the login page. */
public class AuthRegisterViewConfig {
    final View view;

    AuthRegisterViewConfig(View view) {
        this.view = view;
    }

    public static class Builder {
        private View view;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The plain page has one root, its RelativeLayout, which takes every view. */
        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(view);
        }
    }
}

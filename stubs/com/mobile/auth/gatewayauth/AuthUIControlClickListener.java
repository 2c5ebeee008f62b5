// Stand-in for the phone-number login SDK, which no registry serves (see README).
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Told of taps on the login page's own controls, by code, with their state as JSON. */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}

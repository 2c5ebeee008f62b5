/*
 * Static helpers that each forward one call unchanged to an Android view, a Java optional factory
 * or a stream, keeping no state. Overloads share the name m and are chosen by argument types.
 */
package com.google.common.base;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * OptionalInt.of always gives a present value, so m(5) holds 5 and is never empty.
     */
    public static OptionalInt m(int value) {
        return OptionalInt.of(value);
    }

    public static OptionalLong m(long value) {
        return OptionalLong.of(value);
    }

    /**
     * The offsets reach the search bar in left, top, right, bottom order.
     */
    public static void m(SearchBar searchBar, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        searchBar.setHandwritingBoundsOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    public static void m(TextInputLayout textInputLayout, int mode) {
        textInputLayout.setImportantForAutofill(mode);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure structure, int flags) {
        textInputLayout.onProvideAutofillStructure(structure, flags);
    }

    /**
     * Closing a stream runs any close handlers registered on it.
     */
    public static void m(BaseStream stream) {
        stream.close();
    }

    /**
     * Its parameters match the overload above, so it needs the distinct name m$1.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure structure, int flags) {
        textInputLayout.onProvideAutofillVirtualStructure(structure, flags);
    }
}

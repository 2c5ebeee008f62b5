package com.google.common.base;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

/**
 * Each method passes its arguments straight to one platform call with no checks, so callers must
 * confirm the device's API level first.
 */
public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static OptionalInt m(int i) {
        return OptionalInt.of(i);
    }

    public static OptionalLong m(long j) {
        return OptionalLong.of(j);
    }

    /**
     * View handwriting methods exist only from Android 14 (API 34); older devices throw
     * NoSuchMethodError.
     */
    public static void m(SearchBar searchBar, float f2, float f3, float f4, float f5) {
        searchBar.setHandwritingBoundsOffsets(f2, f3, f4, f5);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    public static void m(TextInputLayout textInputLayout, int i) {
        textInputLayout.setImportantForAutofill(i);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure structure, int i) {
        textInputLayout.onProvideAutofillStructure(structure, i);
    }

    public static void m(BaseStream stream) {
        stream.close();
    }

    /**
     * Named m$1 because its parameter types match the m above that calls
     * onProvideAutofillStructure.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure structure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(structure, i);
    }
}

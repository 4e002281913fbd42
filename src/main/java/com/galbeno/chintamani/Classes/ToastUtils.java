/*
 * Builds and shows Toast messages: showError uses the long duration and showShortMessage the short
 * one, both through one factory. The private constructor leaves only the static methods.
 */
package com.galbeno.chintamani.Classes;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void showError(String customMessage, Context context) {
        getToast(customMessage, context).show();
    }

    public static void showShortMessage(String displayText, Context context) {
        getToast(displayText, context, Toast.LENGTH_SHORT).show();
    }

    private static Toast getToast(String customMessage, Context context) {
        return getToast(customMessage, context, Toast.LENGTH_LONG);
    }

    private static Toast getToast(String customMessage, Context context, int duration) {

        return Toast.makeText(context, customMessage, duration);
    }

}

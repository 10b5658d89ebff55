/*
 * Small shared helpers: choosing one of three word forms for a count, joining strings,
 * null-tolerant Rx unsubscribe and string/equality checks, and reaching the application's
 * dependency component from any Context. Every method is static and keeps no state.
 */
package com.pelrero.websales.app.core.utils;

import android.content.Context;

import com.pelrero.websales.app.WebSalesApplication;
import com.pelrero.websales.app.di.AppComponent;

import java.util.List;

import rx.Subscription;

public final class CommonUtils {

    /**
     * Picks one of three forms from the last two digits: 1, 21 or 101 give forms[0]; 2–4, 22 or 34
     * give forms[1]; 0, 5–20, 25 or 111 give forms[2]. The array must hold exactly three entries,
     * and the count must not be negative.
     */
    public static String decline(int count, String[] forms) {
        if (forms.length != 3) {
            throw new IllegalArgumentException("forms.length != 3: " + forms.length);
        }

        if (count < 0) {
            throw new IllegalArgumentException("count < 0: " + count);
        }

        String result;

        int tail = count % 10;
        int middle = count % 100;

        // The 10–20 check comes first, so that 11–14 take forms[2] even though their last digit is
        // 1 to 4.
        if (middle >= 10 && middle <= 20) {
            result = forms[2];
        }
        else if (tail == 1) {
            result = forms[0];
        }
        else if (tail >= 2 && tail <= 4) {
            result = forms[1];
        }
        else {
            result = forms[2];
        }

        return result;
    }

    /**
     * Puts the separator only between items, so ["a","b"] with "," gives "a,b". An empty list
     * gives "".
     */
    public static String concatenateStrings(List<String> stringList, String separator) {
        StringBuilder result = new StringBuilder("");
        boolean first = true;
        for (String str : stringList) {
            if (first) {
                first = false;
            }
            else {
                result.append(separator);
            }
            result.append(str);
        }
        return result.toString();
    }

    /**
     * Accepts null and skips subscriptions that are already unsubscribed, so callers can call it
     * repeatedly.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }


    /**
     * Throws ClassCastException if the application context is not a WebSalesApplication.
     */
    public static AppComponent getAppComponent(Context context) {
        return ((WebSalesApplication) context.getApplicationContext()).getAppComponent();
    }

    /**
     * Returns false whenever obj1 is null, even when obj2 is also null.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return obj1 != null && obj1.equals(obj2);
    }
}

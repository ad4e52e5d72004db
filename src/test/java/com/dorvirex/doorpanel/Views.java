/*
 * Gives the tests one way to read the app's default preferences, start MainActivity fully under
 * Robolectric, and find views in the content tree by type or by shown text.
 */
package com.dorvirex.doorpanel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Finds what MainActivity shows, as a user would see it. */
final class Views {
    /**
     * Expected addresses are this prefix plus the panel ID, for example BASE_URL + "9W0309".
     */
    static final String BASE_URL = "https://panel.example/Panel?id=";

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first view of that type on screen, or null. */
    static <T extends View> T first(Activity activity, Class<T> type) {
        return first(activity.findViewById(android.R.id.content), type);
    }

    /**
     * Walks the tree in pre-order, a view before its children, so for root > [A > [X1], X2] it
     * returns X1; null when nothing matches.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text view on screen whose text holds text, or null. */
    static TextView withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A TextView matches when its text contains the searched text, ignoring case, so a short
        // string can hit a longer label.
        activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}

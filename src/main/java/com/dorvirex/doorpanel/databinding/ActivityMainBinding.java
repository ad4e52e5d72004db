/*
 * Inflates the activity_main layout and exposes its root frame layout plus four child views (a
 * button, a text field, a linear layout and a web view) as fields. Both inflate overloads end in
 * bind, which looks up each child by id in a fixed order and throws if any is missing.
 */
package com.dorvirex.doorpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvirex.doorpanel.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final EditText urlEditText;

    @NonNull
    public final LinearLayout urlEntryLayout;

    @NonNull
    public final WebView webview;

    private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button saveButton, @NonNull EditText urlEditText, @NonNull LinearLayout urlEntryLayout, @NonNull WebView webview) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.urlEditText = urlEditText;
        this.urlEntryLayout = urlEntryLayout;
        this.webview = webview;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root detached, so the caller must attach it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached and adds the view afterwards, so bind receives the layout's own
        // root rather than the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null or this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so on failure it holds the first id not found. For
        // example, if urlEditText is absent, the message names urlEditText even though saveButton
        // was found.
        int id = R.id.saveButton;
        final Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (saveButton != null) {
            id = R.id.urlEditText;
            final EditText urlEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (urlEditText != null) {
                id = R.id.urlEntryLayout;
                final LinearLayout urlEntryLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (urlEntryLayout != null) {
                    id = R.id.webview;
                    final WebView webview = (WebView) ViewBindings.findChildViewById(rootView, id);
                    if (webview != null) {
                        // The cast assumes the layout's root view is a FrameLayout.
                        return new ActivityMainBinding((FrameLayout) rootView, saveButton, urlEditText, urlEntryLayout, webview);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

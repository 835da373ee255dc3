/*
 * Turns a stored link into either a system view intent or the arguments for the in-app web
 * fragment, cleaning the address the same way for both.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

/**
 * Intents for plain web addresses: opened by another app, or shown in the in-app web page.
 */
public class GOIntentHelper {

    /**
     * Aliases of the fragment's own keys, so the arguments put here are the ones
     * WebContentFragment reads.
     */
    public static final String EXTRA_URL = WebContentFragment.EXTRA_URL;
    public static final String EXTRA_FIRST_LOAD_IN_WEBVIEW = WebContentFragment.EXTRA_FIRST_LOAD_IN_WEBVIEW;

    /**
     * The web page screen for a url; the url may come percent-encoded (as in a "url/&lt;address&gt;"
     * feature id, where it cannot hold a '/').
     */
    public static FeatureHelper.FragmentIntent getUrlFragmentIntent(Context context, String url, boolean firstLoadInWebView) {
        FeatureHelper.FragmentIntent fragmentIntent = new FeatureHelper.FragmentIntent(WebContentFragment.class);
        Bundle args = new Bundle();
        // Decoding comes before cleaning, so an encoded address, such as one with %2F in place of
        // '/', is restored first.
        args.putString(EXTRA_URL, sanitize(Uri.decode(url)));
        args.putBoolean(EXTRA_FIRST_LOAD_IN_WEBVIEW, firstLoadInWebView);
        fragmentIntent.args = args;
        return fragmentIntent;
    }

    /**
     * ACTION_VIEW on the url, an "external://" marker removed and "http://" added when no scheme is
     * given.
     */
    public static Intent getUrlIntent(Context context, String url) {
        // Unlike the fragment path, this path does not percent-decode the url.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(sanitize(url)));
    }

    private static String sanitize(String url) {
        // Every occurrence of the marker is removed, not only a leading one, and the type is left
        // as UNKNOWN for sanitizeLink.
        return GOLinkRecognizer.sanitizeLink(GOLinkRecognizer.LinkType.UNKNOWN, url.replace("external://", ""));
    }
}

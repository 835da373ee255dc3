/*
 * Shows either a remote page or an app HTML text in a WebView, picked in onCreateView from the
 * fragment arguments: a non-empty URL wins, otherwise the text numbered contentId is wrapped,
 * prepared by GCHtmlUtils, and loaded once the onWebContentPrepared callback returns. Each mode
 * installs its own WebViewClient before loading. The clients share the fragment's statefulView and
 * pageError to switch between the loading, error and hidden states. Both clients send links they
 * do not keep through openLink. openLink hands app and web links to GOUrlHelper and other schemes
 * to an ACTION_VIEW intent.
 */
package com.allevan.android.goevent.goframework.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.ColorNames;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.util.GOUrlHelper;

import java.util.Locale;

/**
 * Shows a web page or an HTML text of the app in a WebView.
 * <ul>
 * <li>Argument EXTRA_URL: the web page at that address (getWebUrl). With
 * EXTRA_FIRST_LOAD_IN_WEBVIEW the user keeps browsing inside the WebView; without it, web links
 * leave the page through GOUrlHelper.</li>
 * <li>Argument EXTRA_ID: the HTML text of that number (getWebContent), laid out with
 * GCHtmlUtils; its links go through GOUrlHelper (internal://, external://, web pages).</li>
 * </ul>
 * Optional arguments: GOBackground.ARGS_BACKGROUND_CUSTOM_NAME (background color name) and
 * ARGS_WEBVIEW_SCROLLBAR_TYPE (a View.SCROLLBARS_* style).
 */
public class WebContentFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    private static final String TAG = "WebContentFragment";

    public static final String EXTRA_URL = "com.allevan.android.goevent.extra.URL";
    public static final String EXTRA_FIRST_LOAD_IN_WEBVIEW = "com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW";
    public static final String EXTRA_ID = "com.allevan.android.goevent.extra.ID";
    public static final String ARGS_WEBVIEW_SCROLLBAR_TYPE = "com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE";

    /**
     * Stays -1 when the arguments have no EXTRA_ID. Any value of 0 or less means no app text, both
     * in getWebContent and in getMetricsViewName.
     */
    private int contentId = -1;
    private WebView webView;
    private StatefulView statefulView;
    /**
     * Shared by the client callbacks. onReceivedError sets it so that the onPageFinished call that
     * follows does not hide the error state.
     */
    private boolean pageError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contentId = args.getInt(EXTRA_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.web_content, container);
        webView = (WebView) view.findViewById(R.id.web_view);
        statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

        // JavaScript, DOM storage and file access are enabled for both modes, since the same
        // WebView serves remote pages and asset-based app text.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // The background color name comes from the arguments through getBackgroundColor, so the
        // WebView matches the fragment background before any content paints.
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor(getBackgroundColor()));
        Bundle args = getArguments();
        // The style is applied only when the key is present, so the WebView otherwise keeps its
        // default scrollbar style.
        if (args != null && args.containsKey(ARGS_WEBVIEW_SCROLLBAR_TYPE)) {
            webView.setScrollBarStyle(args.getInt(ARGS_WEBVIEW_SCROLLBAR_TYPE));
        }

        String url = getWebUrl();
        // A URL takes precedence: when both EXTRA_URL and EXTRA_ID are given, the app text is
        // never loaded. With neither, the WebView stays empty.
        if (!TextUtils.isEmpty(url)) {
            // The client is set before loadUrl so that the first page's start, finish and error
            // callbacks already drive statefulView.
            webView.setWebViewClient(getWebContentViewClient());
            webView.loadUrl(url);
        } else {
            String content = getWebContent();
            if (content != null) {
                loadContent(content);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Stops any load still running so that client callbacks do not touch views after they
            // are torn down.
            webView.stopLoading();
        }
        super.onDestroyView();
    }

    /**
     * @return the address of the web page to show, null to show getWebContent instead.
     */
    protected String getWebUrl() {
        Bundle args = getArguments();
        return args != null ? args.getString(EXTRA_URL) : null;
    }

    /**
     * @return the HTML to show when there is no web page: the text of number getContentId(), null
     * when there is none.
     */
    protected String getWebContent() {
        // Covers both the -1 default and an explicit 0.
        if (contentId <= 0) {
            return null;
        }
        return GOTextManager.from(getContext()).getString(contentId, GOTextManager.TYPE_HTML_CONTENT, getContext());
    }

    /**
     * Lays out content with the app's HTML template and shows it; links then go through
     * getWebLocalContentViewClient.
     */
    protected void loadContent(String content) {
        if (webView == null) {
            return;
        }
        // The local client is installed before the asynchronous preparation, so it is already in
        // place when the prepared HTML arrives.
        webView.setWebViewClient(getWebLocalContentViewClient());
        String html = content;
        // Only a text color other than the default ColorNames.text adds a wrapping div. The
        // default color is left to the template.
        if (!ColorNames.text.equals(getTextColor())) {
            html = "<div style=\"color:" + GCHtmlUtils.htmlColor(getContext(), getTextColor()) + "\">" + content + "</div>";
        }
        // Preparation finishes later through onWebContentPrepared on this fragment, which may run
        // after the view is gone. That is why the callback checks webView.
        GCHtmlUtils.startPreparingWebContent(getContext(), html, getBackgroundColor(), this, getBodyPadding());
    }

    @Override
    public void onWebContentPrepared(String webContent) {
        if (webView != null) {
            // The asset base URL lets relative references in the prepared HTML resolve to files
            // under the app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", webContent, "text/html", "utf-8", null);
        }
    }

    /**
     * @return the client of the WebView for a web page.
     */
    protected WebViewClient getWebContentViewClient() {
        return new WebContentViewClient();
    }

    /**
     * @return the client of the WebView for an HTML text of the app.
     */
    protected WebViewClient getWebLocalContentViewClient() {
        return new LocalContentViewClient();
    }

    /**
     * @return the color name of the page background.
     */
    protected String getBackgroundColor() {
        return GOBackground.getBackgroundColorName(getArguments());
    }

    /**
     * @return the color name of the text of an HTML text of the app.
     */
    protected String getTextColor() {
        return ColorNames.text;
    }

    /**
     * @return the padding, in CSS pixels, around an HTML text of the app.
     */
    protected int getBodyPadding() {
        return GCHtmlUtils.DEFAULT_BODY_PADDING;
    }

    /**
     * @return the number of the HTML text shown, -1 for none.
     */
    protected int getContentId() {
        return contentId;
    }

    protected void setContentId(int contentId) {
        this.contentId = contentId;
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the WebView history. It returns false only when there is none, so the
        // host can then handle back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getMetricsViewName() {
        // App text is reported by its number, for example "/schedule/html/42". A page is reported
        // by its encoded URL, and a fragment showing neither is left out of the metrics.
        if (contentId > 0) {
            return String.format(Locale.US, "/schedule/html/%d", contentId);
        }
        String url = getWebUrl();
        if (!TextUtils.isEmpty(url)) {
            return String.format(Locale.US, "/web/%s", GOMetricsManager.encodeUrlTheMetricsWay(url));
        }
        return GOMetricsNameProvider.NO_ANALYTICS;
    }

    /**
     * Opens a link of the page outside of it: app links (internal://, external://) and web pages
     * through GOUrlHelper, any other scheme (mailto:, tel:, market:...) with the app that handles
     * it.
     */
    protected boolean openLink(String url) {
        // Without an activity nothing is opened, and false lets the WebView load the link itself.
        if (getActivity() == null) {
            return false;
        }
        // The app schemes are matched anywhere in the string with contains, not only as a prefix.
        if (isWebLink(url) || url.contains("internal://") || url.contains("external://")) {
            new GOUrlHelper().openUrl(getActivity(), this, url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // A missing handler is only logged. The method still returns true, so the WebView
                // does not try to load the link either.
                Log.w(TAG, "No app to open " + url, e);
            }
        }
        return true;
    }

    private static boolean isWebLink(String url) {
        String lowerUrl = url.toLowerCase(Locale.US);
        return lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
    }

    /**
     * Client of a web page: shows the loading and error states, keeps web pages inside the WebView
     * when the fragment was asked to (EXTRA_FIRST_LOAD_IN_WEBVIEW) and opens the other links
     * outside.
     */
    public class WebContentViewClient extends WebViewClient {

        public WebContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Bundle args = getArguments();
            // Returning false hands a web link back to the WebView, so browsing stays inside it.
            // Any other link, or every link without the flag, goes through openLink.
            boolean browseInside = args != null && args.getBoolean(EXTRA_FIRST_LOAD_IN_WEBVIEW, false);
            if (browseInside && isWebLink(url)) {
                return false;
            }
            return openLink(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears an error left by the previous page so that this page's finish can hide the
            // overlay.
            pageError = false;
            if (statefulView != null) {
                statefulView.setState(StatefulView.STATE_LOADING);
                statefulView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the overlay only on success. After an error it stays visible in the error
            // state.
            if (statefulView != null && !pageError) {
                statefulView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageError = true;
            if (statefulView != null) {
                statefulView.setState(StatefulView.STATE_ERROR);
                statefulView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Client of an HTML text of the app: every link opens outside the text.
     */
    public class LocalContentViewClient extends WebContentViewClient {

        public LocalContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Ignores EXTRA_FIRST_LOAD_IN_WEBVIEW, so app text never navigates away in place. It
            // still inherits the loading and error states of its parent class.
            return openLink(url);
        }
    }
}

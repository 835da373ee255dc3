/*
 * Shows a web page whose address comes from the "video_webview_url" config value inside the
 * WebContentFragment frame. It labels the loading and error states with managed texts and swaps in
 * a WebView client that keeps youtube.com pages inside the WebView.
 */
package com.allevan.android.goevent.modules.videos.youtube;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.fnacfetehuma.R;

public class YoutubeFragment extends WebContentFragment {

    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call builds the layout; the stateful view looked up below must exist in it, or
        // the cast and the setters fail on null.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Retain the instance across configuration changes
        setRetainInstance(true);

        final GOTextManager textManager = GOTextManager.from(getActivity().getApplicationContext());

        final StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(110));
        statefulView.setErrorTitle(textManager.getString(112));
        statefulView.setErrorSubtitle(textManager.getString(50702));
        statefulView.setErrorImageResource("design_general_empty");

        return view;
    }

    @Override
    protected String getWebUrl() {
        return GOConfigManager.from(getContext()).getString("video_webview_url");
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        return new YoutubeContentViewClient();
    }

    @Override
    public String getMetricsViewName() {
        return "/media/youtube";
    }

    protected class YoutubeContentViewClient extends WebContentViewClient {
        protected YoutubeContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !url.contains("youtube.com") && super.shouldOverrideUrlLoading(view, url);
        }
    }

}

/*
 * Shows a web page whose address and title come from the "url" and "page_title" arguments.
 * onViewCreated builds a WebView in code, adds it to the layout's container and loads the address.
 * onPause and onResume are passed on to it, and onDestroy destroys it and empties the container.
 */
package com.calvidor.goe.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.ui.BaseFragment;
import com.mangolive.video.R;

import e.e.a.c_2;

public class WebFragment extends BaseFragment {

    /**
     * Empty defaults mean a missing argument loads an empty address and shows no title.
     */
    private String url = "";
    private String pageTitle = "";

    private FrameLayout container;

    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            pageTitle = getArguments().getString("page_title", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meet_web_fragment, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed before the container is cleared; the field is set to null so later pause and
        // resume calls skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the page pauses and resumes with the fragment.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        c_2.a(context, Color.LTGRAY);
        container = view.findViewById(R.id.container);
        //添加webView; one left by an earlier view of this fragment is released first
        if (webView != null) webView.destroy();
        // Built on the application context rather than the hosting activity.
        webView = new WebView(MeetMangoApp.getAppContext());
        container.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false);
        // Removes these named JavaScript interfaces before anything is loaded.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Loaded only after the settings and interface removals above are in place.
        webView.loadUrl(url);
        TextView pageTitleView = view.findViewById(R.id.tv_title);
        pageTitleView.setText(pageTitle);
        // The back icon leaves through navigateBack.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> navigateBack());
    }
}

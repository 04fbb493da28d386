/*
 * Shows a page in a WebView, loading the URL given in the hosting activity's intent extra named by
 * LOAD_URL; with no such extra nothing is loaded. The static URL fields give callers ready
 * addresses: two local asset pages and two pages on the API server. refreshUrl rebuilds the server
 * pages from the current BaseApi.getServerUrl(). A progress bar is shown while a page loads and
 * hidden when it finishes.
 */
package com.study.library.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.study.library.R;
import com.study.library.api.base.BaseApi;
import com.pelbeza.commons.base.AndFragment;

public class WebViewFragment extends AndFragment {

    public static String LOAD_URL = "load_url";

    public static String STUDENT_URL = "file:///android_asset/html/about_us.html";
    public static String TEACHER_URL = "file:///android_asset/html/about_us.html";

    /**
     * Computed once when the class loads, from the server address at that moment; refreshUrl must
     * be called to pick up a different address.
     */
    public static String STUDENT_SHARE_INSTRUCTION_URL = BaseApi.getServerUrl() + "/static/mobile/student/share_instruction.html";
    public static String TEACHER_WITHDRAWAL_INSTRUCTION_URL = BaseApi.getServerUrl() + "/static/mobile/teacher/withdrawal_instruction.html";

    private WebView mWebView;

    /**
     * Recomputes the server-based URLs.
     */
    public static void refreshUrl() {
        STUDENT_URL = "file:///android_asset/html/about_us.html";
        TEACHER_URL = "file:///android_asset/html/about_us.html";

        STUDENT_SHARE_INSTRUCTION_URL = BaseApi.getServerUrl() + "/static/mobile/student/share_instruction.html";
        TEACHER_WITHDRAWAL_INSTRUCTION_URL = BaseApi.getServerUrl() + "/static/mobile/teacher/withdrawal_instruction.html";
    }


    @Override
    public void onRefreshUI() {

    }

    @Override
    protected int contentView() {
        return R.layout.fragment_webview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound in onActivityCreated, after the fragment's layout has been inflated.
        mWebView = aq.id(R.id.webview).getWebView();
        // JavaScript is enabled so that scripted pages run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView instead of leaving the app; returning true
                // marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar when a page finishes; onPageStarted shows it again for
                // each new page.
                aq.id(R.id.progress_bar).gone();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                aq.id(R.id.progress_bar).visible();
            }
        });

        Intent intent = getActivity().getIntent();
        // Without the extra the WebView stays empty and only the listeners are set up.
        if(intent.hasExtra(LOAD_URL)) {
            String url = intent.getStringExtra(LOAD_URL);
            aq.id(R.id.webview).getWebView().loadUrl(url);
        }

    }

}

/*
 * Shows a payment web page in a WebView and reports each stage of its life through PayReporter.
 * startWeb stores a static start time, reports that the URL arrived and opens this activity with
 * the order and tracking values as extras. onCreate needs a TranOdr with a non-empty order id, or
 * it finishes at once; otherwise it reads the extras, reports creation and calls initWebView,
 * which sets up the WebView and loads the URL. Page start, page finish, load errors and back
 * presses are each reported with the time in milliseconds since startTime. Links whose URL does
 * not start with http are handed to other apps, and back returns result code 10002 with the order
 * id.
 */
package com.renvero.yapsdk.yap.mvp.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.renvero.yapsdk.yap.model.TranOdr;

import core.ViewIds;
import core.Layouts;

import app.pay.report.PayReporter;

import util.Logger;

public class WebActivity extends AppCompatActivity {
    public WebView webView;

    public static final Logger.LogTag logger = new Logger.LogTag("WebActivity");

    /**
     * Static, so every instance shares it; it is written only in startWeb, and every duration
     * reported is measured from the last startWeb call, including after the activity is recreated.
     */
    public static long startTime;

    public TranOdr odr;
    /**
     * Taken from the TranOdr's own id and returned in the back result, unlike odrIdParam, which
     * comes from a separate extra and is only forwarded to reports.
     */
    public String orderId;
    public String webUrl;

    public ProgressBar progressBar;

    /**
     * These three values come from intent extras and are passed unchanged into every PayReporter
     * call.
     */
    public String odrIdParam;
    public String channel;
    public String pMidGroup;

    public static void startWeb(final Activity activity, final TranOdr odr, final String url,
                                int requestCode, final String odrId, final String channel,
                                final String pMidGroup) {
        // Taken before the report and the intent, so durations measured later include the launch
        // itself.
        startTime = System.currentTimeMillis();
        Logger.info(logger, "time: " + System.currentTimeMillis());
        PayReporter.reportAction(activity, "web_url_received",
                odr, url, 0L, odrId, channel, pMidGroup);

        // These extra keys must match the ones onCreate reads, or the page opens with null values.
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("tranOdr", odr);
        intent.putExtra("requestCode", requestCode);

        intent.putExtra("odr_id", odrId);
        intent.putExtra("channel", channel);
        intent.putExtra("p_mid_group", pMidGroup);

        activity.startActivityForResult(intent, requestCode);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * whether the page start is still to be reported
     */
    public boolean pageStartPending = true;
    /**
     * Together with pageStartPending, makes sure start and finish are each reported once per
     * activity instance, whatever redirects or later navigations follow.
     */
    public boolean pageFinishPending = true;

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        AppCompatImageButton mBack = findViewById(ViewIds.BACK_BUTTON);
        if (mBack != null) {
            mBack.setOnClickListener(this::onBackClick);
        }

        progressBar = findViewById(ViewIds.PROGRESS_BAR);
        webView = findViewById(ViewIds.WEB_VIEW);

        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on, mixed content is blocked, file access is off in all
        // three settings, and zoom is fixed with text at 100 percent.
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        // disable file access
        settings.setAllowFileAccess(false);
        // support to load images
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        // disable universal access from file URLs
        settings.setAllowUniversalAccessFromFileURLs(false);
        // disable access to other files from file URLs
        settings.setAllowFileAccessFromFileURLs(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // At 100 the bar is hidden; any lower value shows it with that value as its
                // progress.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (!TextUtils.isEmpty(url)) {
                    Logger.info(logger, "onPageFinished url: "+url+" process: " + webView.getProgress());
                }
                // only report once
                if(webView.getProgress() == 100 && pageFinishPending) {
                    pageFinishPending = false;

                    long time = System.currentTimeMillis() - startTime;
                    Logger.info(logger, "finish : " + time + " ms");

                    PayReporter.reportAction(WebActivity.this, "web_page_load_finish",
                            odr, url, time, odrIdParam, channel, pMidGroup);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                if (!TextUtils.isEmpty(url)) {
                    Logger.info(logger, "onPageStarted url: "+url);
                }
                // Only the first page start is reported; redirects and later pages are only
                // logged.
                if (pageStartPending) {
                    pageStartPending = false;

                    long time = System.currentTimeMillis() - startTime;
                    Logger.info(logger, "start : " + time + " ms");

                    PayReporter.reportAction(WebActivity.this, "web_page_load_start", odr, url, time, odrIdParam, channel, pMidGroup);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback reports the numeric error code together with its
                // description.
                PayReporter.reportPayWebError(WebActivity.this, odr, String.valueOf(errorCode), description, odrIdParam, channel, pMidGroup);
            }

            // only reported on Android 6.0 (API 23) and above
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // A null error or a device below API 23 reports nothing from this overload.
                if (null == error || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

                PayReporter.reportPayWebError(WebActivity.this, odr, String.valueOf(error.getErrorCode()),
                        error.getDescription().toString(), odrIdParam, channel, pMidGroup);
            }

            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                // Either value missing ends the callback without a report.
                if (null == request || null == response) return;

                Logger.info(logger, "onReceivedHttpError: " + request.getUrl() + " error: " + response.getStatusCode());
                // Failed favicon requests are logged above but never reported.
                if (request.getUrl().getPath().endsWith("favicon.ico")) {
                    return;
                }

                PayReporter.reportPayWebError(WebActivity.this, odr, String.valueOf(response.getStatusCode()),
                        response.toString(), odrIdParam, channel, pMidGroup);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient handles the SslErrorHandler by cancelling the load, so
                // the report here comes after the page has already been stopped.
                super.onReceivedSslError(view, handler, error);
                if (null == error) return;

                PayReporter.reportPayWebError(WebActivity.this, odr, String.valueOf(error.getPrimaryError()),
                        error.toString(), odrIdParam, channel, pMidGroup);
            }

            /**
             * http(s) urls load in the WebView, other schemes are handed to external apps
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // A null or empty URL, or no WebView, is left to the default handling.
                if (url == null || TextUtils.isEmpty(url) || webView == null)
                    return super.shouldOverrideUrlLoading(webView, url);

                Logger.info(logger, "low shouldOverrideUrlLoading: " + url);

                // The prefix check covers both http and https, which stay inside this WebView.
                if (url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(webView, url);
                } else {
                    boolean flag = false;
                    if (url.startsWith("intent://")) {
                        try {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app", odr, url, odrIdParam, channel, pMidGroup);
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            // NEW_TASK is added because startActivity is called on the WebView's
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            webView.getContext().startActivity(intent);
                            // The flag is set only after startActivity returns, so the success
                            // report is sent only when no exception was thrown.
                            flag = true;
                        } catch (Exception ex) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_fail", odr, url, odrIdParam, channel, pMidGroup);
                            ex.printStackTrace();
                        }

                        if (flag) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_suc", odr, url, odrIdParam, channel, pMidGroup);
                        }
                        return true;
                    } else {
                        try {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app", odr, url, odrIdParam, channel, pMidGroup);
                            // Any other scheme, such as a payment app link, is opened with
                            // ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            webView.getContext().startActivity(intent);
                            flag = true;
                        } catch (Exception ex) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_fail", odr, url, odrIdParam, channel, pMidGroup);
                            ex.printStackTrace();
                        }

                        if (flag) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_suc", odr, url, odrIdParam, channel, pMidGroup);
                        }
                        // Here too the WebView never loads the URL, even when no app could open
                        // it.
                        return true;
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Same routing as the String overload, with the URL read from the request each
                // time.
                if (request == null || request.getUrl() == null || TextUtils.isEmpty(request.getUrl().toString()) || webView == null)
                    return super.shouldOverrideUrlLoading(webView, request);

                Logger.info(logger, "high shouldOverrideUrlLoading: " + request.getUrl().toString());

                if (request.getUrl().toString().startsWith("http")) {
                    return super.shouldOverrideUrlLoading(webView, request);
                } else {
                    boolean flag = false;
                    if (request.getUrl().toString().startsWith("intent://")) {
                        try {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                            Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            webView.getContext().startActivity(intent);
                            flag = true;
                        } catch (Exception ex) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_fail", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                            ex.printStackTrace();
                        }

                        if (flag) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_suc", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                        }
                        return true;
                    } else {
                        try {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            webView.getContext().startActivity(intent);
                            flag = true;
                        } catch (Exception ex) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_fail", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                            ex.printStackTrace();
                        }

                        if (flag) {
                            PayReporter.reportLinkResult(WebActivity.this, "web_launch_app_suc", odr, request.getUrl().toString(), odrIdParam, channel, pMidGroup);
                        }
                        return true;
                    }
                }
            }
        });

        webView.loadUrl(webUrl);

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putString("odrId", orderId);
        i.putExtras(b);
        // The caller identifies this exit by result code 10002 and the order id under the key
        // odrId.
        setResult(10002, i);
        long time = System.currentTimeMillis() - startTime;
        // The back report is sent while the activity is still alive; finishing happens in
        // super.onBackPressed on the next line.
        PayReporter.reportAction(WebActivity.this, "web_back_pressed", odr, webUrl, time, odrIdParam, channel, pMidGroup);
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.WEB_ACTIVITY);

        // The order must arrive as a Parcelable under tranOdr; without it or its id, the activity
        // closes before any report or view setup.
        odr = getIntent().getParcelableExtra("tranOdr");
        if (odr == null || TextUtils.isEmpty(odr.getmOdrId())) {
            Logger.info(logger, "TranOdr and odrId can not null!");
            finish();
            return;
        } else {
            orderId = odr.getmOdrId();
            // webUrl may still be null here; it is passed on to loadUrl as it is.
            webUrl = getIntent().getStringExtra("web_url");
            odrIdParam = getIntent().getStringExtra("odr_id");
            channel = getIntent().getStringExtra("channel");
            pMidGroup = getIntent().getStringExtra("p_mid_group");
        }
        long time = System.currentTimeMillis() - startTime;
        Logger.info(logger, "create : " + time + " ms");
        PayReporter.reportAction(WebActivity.this, "web_activity_created", odr, webUrl, time, odrIdParam, channel, pMidGroup);
        // Must follow setContentView, because initWebView looks up its views by id.
        initWebView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loading a blank page and clearing history first stops the current page before the
            // view is torn down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup)webView.getParent()).removeView(webView);
            // The WebView is removed from its parent before removeAllViews and destroy, and
            // destroy must come last.
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field makes the null check above skip this teardown if onDestroy runs
            // again.
            webView = null;
        }
        super.onDestroy();
    }
}

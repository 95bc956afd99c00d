/*
 * Shows a full-screen web order page and turns its outcome into a pay callback result. onCreate
 * builds the order URL from the server endpoint plus the "data" intent extra, configures the
 * WebView and installs WebPageClient. The client watches navigations for two decoded marker
 * strings and reports success or failure, while the close button reports a close. Every path ends
 * in finishWithResult, which passes the code to GooglePayManager's current pay callback and
 * finishes the activity. onDestroy detaches and destroys the WebView.
 */
package com.ixbezo.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mt.mtloadingmanager.LoadingManager;
import com.ixbezo.sdk.R;
import com.ixbezo.sdk.IxbeZoCallback;
import com.ixbezo.sdk.account.ApiEndpoints;
import com.ixbezo.sdk.session.GooglePayManager;
import com.ixbezo.sdk.util.StringUtils;

public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.sep_layout_webview);

        final View closeImg = findViewById(R.id.close_img);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code -1 is the close result, which finishWithResult turns into payClose with an
                // empty message.
                finishWithResult(-1,"");
            }
        });

        webView = findViewById(R.id.webview_center);

        TextView titleText = findViewById(R.id.title_txt);
        titleText.setText(R.string.sep_txt_thanks);

        String url = ApiEndpoints.getServerOrderUrl();

        // The extra is appended as-is as the query string, so "a=1&b=2" gives "<order
        // url>?a=1&b=2". An empty or missing value leaves the bare URL.
        String data = getIntent().getExtras().getString("data");

        if (!TextUtils.isEmpty(data)) {
            url += "?" + data;
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowContentAccess(true);

        webSettings.setAllowFileAccess(true);

// 开启DatabaseStorage API
        webSettings.setDatabaseEnabled(true);
// 设置缓存为DOM Storage存储方式
        webSettings.setDomStorageEnabled(true);
// 开启Application Cache的API
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置webview支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
// 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Third-party cookie control exists only from API 21 (LOLLIPOP), so older versions only
        // get the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true); // 设置cookie可用
        }



        // The client's success and fail map to result codes 1 and 0, which finishWithResult
        // forwards to paySuccess and payFail.
        webView.setWebViewClient(new WebPageClient(this,new IxbeZoCallback.IBaseCallback() {
            @Override
            public void success(String data) {
                finishWithResult(1, data);
            }

            @Override
            public void fail(String error) {
                finishWithResult(0, error);
            }
        }));

        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }


    }

    /**
     * Turns an internal code into a call on the pay callback held by GooglePayManager: -1 is
     * close, 0 is fail and 1 is success. Any other code notifies nothing, and the activity
     * finishes even when no callback is registered.
     */
    private void finishWithResult(int code,String msg) {
        //通知sdk结果

        if (GooglePayManager.getInstance().getPayCallback() != null) {
            if (code == -1) {
                GooglePayManager.getInstance().getPayCallback().payClose(msg);
            } else if (code == 0) {
                GooglePayManager.getInstance().getPayCallback().payFail(msg);

            } else if (code == 1) {
                GooglePayManager.getInstance().getPayCallback().paySuccess(msg);

            }

        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy so it is out of the view tree.
        // Nulling the field makes a repeated call skip this block.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a loading indicator while a page loads and intercepts navigations that carry the
     * result markers, reporting them through the callback given by the activity.
     */
    private class WebPageClient extends WebViewClient {

        private final LoadingManager loadingManager;

        private IxbeZoCallback.IBaseCallback callback;
        private Context context;
        WebPageClient(Context context, IxbeZoCallback.IBaseCallback callback) {
            this.callback = callback;
            this.context = context;
            loadingManager = new LoadingManager(context);
        }

        /**
         * Hides the indicator that onPageStarted showed, so every started page load is paired with
         * a hide.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (loadingManager != null) {
                loadingManager.hide(null);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingManager.show(context.getString(R.string.sep_txt_loading_tip));
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * Delegates to the default WebViewClient handling, which cancels the load on a certificate
         * error.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Called for navigations started inside the page. A URL containing the first decoded
         * marker reports success and one containing the second reports failure; both return true
         * so the WebView does not load them. Any other URL is loaded in this same WebView instead
         * of an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截
            if (url.contains(StringUtils.decode("c3NlY2N1cy95YXA="))) {
                callback.success("");
                return true;
            } else if (url.contains(StringUtils.decode("bGlhZi95YXA="))) {
                callback.fail("");
                return true;
            }
            // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            view.loadUrl(url);
            return false;
        }
    }


}

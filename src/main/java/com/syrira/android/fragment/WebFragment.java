/*
 * Shows one web page in a WebView. newInstance fixes the address at creation and tags it with the
 * JPush registration ID as deviceId. The WebViewClient routes each navigation: same-host links get
 * deviceId added and are reloaded, target=new links open WebViewActivity, and other schemes go to
 * a barcode scan, startAlipayActivity or an ACTION_VIEW intent. A scan result comes back through
 * onActivityResult and is passed to the page's onScanResult JavaScript function. Long-pressing an
 * image opens it in a PhotoWindow.
 */
package com.syrira.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.syrira.android.AppApplication;
import com.syrira.android.R;
import com.syrira.android.base.BaseFragment;
import com.syrira.android.ui.QRScanActivity;
import com.syrira.android.ui.WebViewActivity;
import com.syrira.android.utils.CommUtils;
import com.syrira.android.utils.L;
import com.syrira.android.view.PhotoWindow;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Map;

public class WebFragment extends BaseFragment {
    private String mUrl;
    private WebView mWebView;
    private ProgressBar mWebProgressBar;
    private PhotoWindow mPhotoWindow;

    public static WebFragment newInstance(String url) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        // Adds deviceId only when the address has none, choosing the separator by whether a query
        // string exists. For example, page.aspx becomes page.aspx?deviceId=ID and page.aspx?a=1
        // becomes page.aspx?a=1&deviceId=ID; the result is stored under web_url.
        if (!url.contains("deviceId=")) {
            if ( url.contains("?")) {
                url += "&deviceId=" + JPushInterface.getRegistrationID(AppApplication.getInstance());
            } else {
                url += "?deviceId=" + JPushInterface.getRegistrationID(AppApplication.getInstance());
            }
        }
        bundle.putString("web_url", url);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_home_discovery, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onActivityCreated, so it exists before the long-click listener that
        // uses it is attached.
        mPhotoWindow = new PhotoWindow(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped when there is no activity; mUrl then stays null and isSameHost returns
        // false.
        if (getActivity() != null) {
            mUrl = getArguments().getString("web_url");
            initWebView();
            initDefaultURL();
        }
    }

    private void initWebView() {
        mWebView = getView().findViewById(R.id.hdiscover_webview);
        mWebProgressBar = getView().findViewById(R.id.webview_progressbar);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        final WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        // The cache policy is chosen by connectivity at setup; onReceivedError may switch it
        // later.
        if (CommUtils.isNetworkAvailable(getActivity())) {
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setting.setSupportZoom(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation restarts the bar at zero; onProgressChanged advances it and
                // onPageFinished hides it.
                mWebProgressBar.setVisibility(View.VISIBLE);
                mWebProgressBar.setProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverrideUrl = false;
                // Same-host links without deviceId get it appended and are marked for reload. The
                // reloaded URL then contains deviceId, so this branch does not run again for it.
                // Links to other hosts are left as they are.
                if (!url.contains("deviceId=") && isSameHost(url)) {
                    if (url.contains("?")) {
                        url += "&deviceId=" + JPushInterface.getRegistrationID(AppApplication.getInstance());
                    } else {
                        url += "?deviceId=" + JPushInterface.getRegistrationID(AppApplication.getInstance());
                    }
                    isOverrideUrl = true;
                }
                L.d("WebViewTAG", "shouldOverrideUrlLoading::" + url);
                if ( url.startsWith("http://") || url.startsWith("https://")) {
                    if (url.contains("target=new")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("cust_url", url);
                        startActivity(intent);
                        isOverrideUrl = true;
                    } else if (isOverrideUrl) {
                        view.loadUrl(url);
                    }
                } else {
                    if (url.startsWith("cass://")) {
                        Map<String, String> urlParams = CommUtils.parserURLRequest(url);
                        if (urlParams.containsKey("act")) {
                            String act = urlParams.get("act");
                            if ("onscan".equalsIgnoreCase(act)) {
                                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                                integrator
                                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                        .setOrientationLocked(true)
                                        .setBeepEnabled(false)
                                        .setBarcodeImageEnabled(true)
                                        .setCaptureActivity(QRScanActivity.class)
                                        .initiateScan();

                                return true;
                            }
                        }
                    } else if (url.contains("alipays://platformapi")) {
                        // startAlipayActivity returns true in every case, so this URL never loads
                        // in the WebView.
                        return startAlipayActivity(url);
                    }

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    isOverrideUrl = true;
                }
                return isOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mWebProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebProgressBar.setVisibility(View.INVISIBLE);
                // Same one-time cache retry as in HomeFragment: only the first error in
                // LOAD_DEFAULT mode reloads failingUrl.
                if (setting.getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                    setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    view.loadUrl(failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Lower-casing makes the scheme test case-insensitive; other schemes get a
                // response built from all-null fields.
                url = url.toLowerCase();
                L.d("WebViewTAG", "shouldInterceptRequest::" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return super.shouldInterceptRequest(view, url);
                }
                return new WebResourceResponse(null, null, null);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mWebProgressBar.setProgress(newProgress);
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView webView = (WebView) view;
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only image hits react; for IMAGE_TYPE, getExtra holds the image URL. Returning
                // false leaves the long press to the WebView's default handling.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    mPhotoWindow.show(result.getExtra());
                }
                return false;
            }
        });
    }

    private boolean isSameHost(String url) {
        // Both addresses are needed; null for either, or a URL with no host, counts as a different
        // host. Hosts compare case-insensitively, so HOST.test matches host.test.
        if (mUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    private boolean startAlipayActivity(String url) {
        L.d("WebViewTAG", "alipay::startUp" + url);
        try {
            // The URL is read as an intent: URI. Clearing the component and selector leaves the
            // system to pick the target from action, data and categories, and BROWSABLE is
            // required.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
            L.d("WebViewTAG", "alipay::intent =" + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            L.d("WebViewTAG", "alipay::exception =" + e.getMessage());
        }
        // true is returned even when parsing or starting fails, so the WebView never loads this
        // URL itself.
        return true;
    }

    private void initDefaultURL() {
        // Called once from onActivityCreated after initWebView, so the client and settings are in
        // place before the first load.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for a request code other than the scanner's; those
        // results go to the base class.
        if (intentResult != null) {
            String scanResult = intentResult.getContents();
            // Escape the scanned text so it stays inside the JS string literal; the WebView
            // percent-decodes javascript: URLs, so '%' is encoded too
            String escapedResult = scanResult == null ? null : scanResult
                    .replace("%", "%25")
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            // A cancelled scan gives null contents, and nothing is sent to the page. For example,
            // a scan reading it's 5% is sent as onScanResult('it\'s 5%25').
            if (escapedResult != null) {
                mWebView.loadUrl("javascript:onScanResult('" + escapedResult + "')");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base teardown; mWebView must not be used after this.
        mWebView.destroy();
    }
}

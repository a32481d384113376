/*
 * Builds the home screen: a banner ViewPager with a page indicator, four buttons that change the
 * content area, and a WebView showing one fixed page. The pager starts on DefaultBannerAdapter
 * with three bundled images. onActivityCreated then issues a GET with this fragment as
 * TaskListener, and taskFinished swaps in a NetworkBannerAdapter when the reply parses to a
 * non-empty JSON array. onPageChangeListener keeps the NavigationView selection in step with the
 * pager. The buttons hand fragments to the static IndexFragment.switchFragment.
 */
package com.syrira.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syrira.android.AppApplication;
import com.syrira.android.R;
import com.syrira.android.base.BaseFragment;
import com.syrira.android.ui.WebViewActivity;
import com.syrira.android.utils.CommUtils;
import com.syrira.android.utils.HttpUtils;
import com.syrira.android.utils.L;
import com.syrira.android.utils.TaskListener;
import com.syrira.android.view.CustomImageView;
import com.syrira.android.view.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements TaskListener {
    private ViewPager mViewPager;
    private WebView   mWebView;
    private NavigationView mNavigationView;
    private View mLoadView;
    /**
     * Set to whatever the reply parses to, even an empty array; null until a reply parses.
     */
    private JSONArray mBannerArrays;
    /**
     * Bundled banner images: all three back DefaultBannerAdapter, and the first one is the
     * placeholder each network banner shows until its image loads.
     */
    private int[] mImageIds = {
            R.mipmap.home_banner_1,
            R.mipmap.home_banner_2,
            R.mipmap.home_banner_3
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because it looks up mWebView and mLoadView, which initWebView
        // configures and its callbacks use.
        initView();
        initWebView();

        // The reply is handled in taskFinished; until then the pager keeps the bundled images set
        // in initView.
        HttpUtils.doGet("http://m.portal-site.example/ksapp/kstie.ashx", this);
        // The client from initWebView is already attached, so the progress view is hidden once
        // this page finishes or fails.
        mWebView.loadUrl("http://m.portal-site.example/ksapp/tie.aspx");
    }

    private void initView() {
        mViewPager = getView().findViewById(R.id.home_viewPager);
        mViewPager.setAdapter(new DefaultBannerAdapter());
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mNavigationView = getView().findViewById(R.id.home_navigationView);
        // The indicator count matches DefaultBannerAdapter's three pages; taskFinished resets it
        // when network banners replace them.
        mNavigationView.setCountPosition(mImageIds.length);
        mWebView = getView().findViewById(R.id.home_webview);
        mLoadView = getView().findViewById(R.id.home_progressBar);
        getView().findViewById(R.id.home_btn_about).setOnClickListener(this);
        getView().findViewById(R.id.home_btn_proxy).setOnClickListener(this);
        getView().findViewById(R.id.home_btn_query).setOnClickListener(this);
        getView().findViewById(R.id.home_btn_welfare).setOnClickListener(this);
    }

    private void initWebView() {
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        final WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        // With a connection the WebView uses normal HTTP caching; offline it serves cached copies
        // and goes to the network only on a cache miss.
        if(CommUtils.isNetworkAvailable(getActivity())){
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        setting.setSupportZoom(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Nothing is done when a page starts, so once mLoadView is hidden it stays hidden for
            // later navigations inside this WebView.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverrideUrl = false;
                // Links carrying target=new open in a separate WebViewActivity and this WebView
                // does not navigate; every other URL returns false and loads in place.
                if ( !TextUtils.isEmpty(url) && url.contains("target=new")  ) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("cust_url", url);
                    startActivity(intent);
                    isOverrideUrl = true;
                }
                return isOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mLoadView.setVisibility(View.GONE);
                // Retries once from cache: the first error in LOAD_DEFAULT mode switches to
                // LOAD_CACHE_ELSE_NETWORK and reloads failingUrl. Later errors find the mode
                // already switched and stop there, and the switch stays in force for this
                // WebView's later loads.
                if (setting.getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                    setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    view.loadUrl(failingUrl);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                url = url.toLowerCase();
                L.d("WebViewTAG", "shouldInterceptRequest::" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return super.shouldInterceptRequest(view, url);
                }
                // Any other scheme is answered with a response built from all-null fields instead
                // of going to the network.
                return new WebResourceResponse(null, null, null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so that page is not shown.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btn_about:
                L.d("onClick::home_btn_about");
                // A new AboutFragment is created on each click, so IndexFragment's list gains a
                // fresh entry rather than reusing an earlier one.
                IndexFragment.switchFragment(new AboutFragment());
                break;

            case R.id.home_btn_proxy:
                L.d("onClick::home_btn_proxy");
                // newInstance appends the deviceId parameter before the page is loaded.
                IndexFragment.switchFragment(WebFragment.newInstance("http://m.portal-site.example/ks/daiask.aspx"));
                break;

            case R.id.home_btn_query:
                L.d("onClick::home_btn_query");
                IndexFragment.switchFragment(new QueryFragment());
                break;

            case R.id.home_btn_welfare:
                L.d("onClick::home_btn_welfare");
                IndexFragment.switchFragment(WebFragment.newInstance("http://m.portal-site.example/ks/gongyi.aspx"));
                break;
        }
    }

    @Override
    public void taskStarted() {

    }

    @Override
    public void taskFinished(Object result, boolean cancelled) {
        // An Error result is only toasted; the bundled banners stay in place.
        if (result instanceof Error) {
            Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(result.toString())) {
            try {
                mBannerArrays = new JSONArray(result.toString());
                // An empty array changes nothing on screen. For a two-entry array the indicator is
                // set to 2 before the pager gets the two-page adapter.
                if (mBannerArrays.length() > 0) {
                    mNavigationView.setCountPosition(mBannerArrays.length());
                    mViewPager.setAdapter(new NetworkBannerAdapter(mBannerArrays));
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void taskIsCanceled() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener registered in initView so the pager no longer drives
        // mNavigationView.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
    }

    /**
     * 本地图片
     */
    public class DefaultBannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view (see instantiateItem), so removing it from the
            // container is all the cleanup a page needs.
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a full-size image view for this position's bundled drawable, adds it to the
            // pager and returns it as the page key that isViewFromObject and destroyItem expect.
            CustomImageView imageView = new CustomImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(mImageIds[position]);
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * ============================== 网络图片 ==============================
     */
    public class NetworkBannerAdapter extends PagerAdapter {
        /**
         * Holds the array passed to the constructor; page count and page content both come from
         * it.
         */
        private JSONArray dataArray;

        public NetworkBannerAdapter(JSONArray jsonArray) {
            dataArray = jsonArray;
        }

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // optJSONObject yields null for an entry that is missing or not an object; such a page
            // still shows the placeholder and ignores clicks.
            final JSONObject object = dataArray.optJSONObject(position);
            CustomImageView imageView = new CustomImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The placeholder is shown first; when imgurl is present, ImageLoader swaps in the
            // downloaded image using the application's shared display options.
            imageView.setImageResource(mImageIds[0]);
            if (object != null && object.has("imgurl")) {
                ImageLoader.getInstance().displayImage(object.optString("imgurl"), imageView, AppApplication.getInstance().mImageOption);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only entries with a link open it in WebViewActivity; tapping the others does
                    // nothing.
                    if (object != null && object.has("link")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("cust_url", object.optString("link"));
                        startActivity(intent);
                    }

                }
            });
            container.addView(imageView);
            return imageView;
        }
    }


    /**
     * Registered in initView and removed in onDestroy. Only page selection is handled, and the
     * selected pager index maps straight to the indicator position.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            mNavigationView.setSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };
}

/*
 * Drives the home screen inside MainActivity. Banners fetched as JSON replace the local ones and
 * open their links in a new window, and request failures become toasts. The dots follow the banner
 * pager, and the feed WebView handles page finish, load errors and new-window links. Each home
 * button opens its own screen.
 */
package com.syrira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.syrira.android.fragment.AboutFragment;
import com.syrira.android.fragment.HomeFragment;
import com.syrira.android.fragment.QueryFragment;
import com.syrira.android.fragment.WebFragment;
import com.syrira.android.ui.WebViewActivity;
import com.syrira.android.utils.HttpUtils;
import com.syrira.android.view.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestCase {
    /**
     * Requests to this address reach the test server through the proxy set in AppTestCase.
     */
    private static final String BANNER_URL = "http://m.portal-site.example/ksapp/kstie.ashx";

    @Test
    public void serverBannersReplaceLocalOnesAndOpenTheirLinks() throws Exception {
        // Two banners, each with an image URL and a link. The dispatcher matches the request by
        // this path suffix.
        responses.put("/kstie.ashx", new MockResponse().setBody(
                "[{\"imgurl\":\"http://m.portal-site.example/b1.png\",\"link\":\"http://m.portal-site.example/a\"},"
                        + "{\"imgurl\":\"http://m.portal-site.example/b2.png\",\"link\":\"http://m.portal-site.example/b\"}]"));
        start();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.home_viewPager);
        // The fetch runs in the background, so the test polls until the adapter holds the two
        // server banners instead of the local ones.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((NavigationView) activity.findViewById(R.id.home_navigationView)).getChildCount());

        // Clicking the first banner is expected to start WebViewActivity with that banner's link
        // as cust_url.
        pager.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://m.portal-site.example/a", intent.getStringExtra("cust_url"));
    }

    @Test
    public void errorRepliesShowAToast() throws Exception {
        // Nothing is registered yet, so the banner request gets a 404, which is expected to show
        // the connection-error text.
        start();
        HomeFragment home = (HomeFragment) top();
        assertToast("服务器连接异常", home);
        // A 200 reply that is not JSON is expected to appear as the toast text itself.
        responses.put("/kstie.ashx", new MockResponse().setBody("busy"));
        assertToast("busy", home);
        // With no active network, the network_error string is expected instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertToast(activity.getString(R.string.network_error), home);
    }

    private void assertToast(final String text, HomeFragment home) throws Exception {
        // Resetting drops the toast from start's own banner request, so only this request's toast
        // counts.
        ShadowToast.reset();
        // Calls doGet directly, with the home fragment receiving the result.
        HttpUtils.doGet(BANNER_URL, home);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingMovesTheDots() {
        start();
        NavigationView dots = (NavigationView) activity.findViewById(R.id.home_navigationView);
        // With no server banners the three local ones remain, and the first dot is selected.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        ((ViewPager) activity.findViewById(R.id.home_viewPager)).setCurrentItem(2);
        // Moving the pager to item 2 selects only the third dot.
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
    }

    @Test
    public void feedLoadsAndOpensNewWindowLinks() {
        start();
        WebView feed = (WebView) activity.findViewById(R.id.home_webview);
        String url = "http://m.portal-site.example/ksapp/tie.aspx";
        // The feed is expected to load its page on start.
        assertEquals(url, shadowOf(feed).getLastLoadedUrl());
        shadowOf(feed).getWebViewClient().onPageFinished(feed, url);
        assertEquals(View.GONE, activity.findViewById(R.id.home_progressBar).getVisibility());

        // A load error switches the feed to cache-first loading.
        shadowOf(feed).getWebViewClient().onReceivedError(feed, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, feed.getSettings().getCacheMode());
        feed.loadUrl("about:blank");
        // After a different URL has loaded, a second error loads nothing, so the feed retries only
        // once.
        shadowOf(feed).getWebViewClient().onReceivedError(feed, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("about:blank", shadowOf(feed).getLastLoadedUrl());

        String link = "http://m.portal-site.example/ks/t.aspx?id=1&target=new";
        // A target=new link is taken over, returns true, and opens in WebViewActivity as cust_url.
        assertTrue(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, link));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("cust_url"));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        start();
        activity.findViewById(R.id.home_btn_about).performClick();
        idle();
        assertTrue(top() instanceof AboutFragment);
        // The name and version text come from AboutFragment.
        assertEquals("Syrira 1.0", ((TextView) top().getView()).getText().toString());
        // Each back press returns to home before the next button is clicked.
        activity.onBackPressed();
        idle();

        activity.findViewById(R.id.home_btn_query).performClick();
        idle();
        assertTrue(top() instanceof QueryFragment);
        activity.onBackPressed();
        idle();

        // Checked by prefix because the deviceId value is different on each install.
        assertPage(R.id.home_btn_proxy, "http://m.portal-site.example/ks/daiask.aspx?deviceId=");
        assertPage(R.id.home_btn_welfare, "http://m.portal-site.example/ks/gongyi.aspx?deviceId=");
    }

    private void assertPage(int button, String url) {
        activity.findViewById(button).performClick();
        idle();
        assertTrue(top() instanceof WebFragment);
        // The page's WebView is looked up inside the fragment's own view.
        WebView page = (WebView) top().getView().findViewById(R.id.hdiscover_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url));
        activity.onBackPressed();
        idle();
    }
}

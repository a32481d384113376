/*
 * Checks the pages a WebFragment opens from the query screen. Each button's URL carries the
 * install's push registration id as deviceId. The page's WebViewClient routes links, other
 * schemes, scan results and load errors. A long press on an image opens a popup that saves or
 * copies it. Scanner and new-window results go through Robolectric's activity shadow, and
 * downloads are served by the test server.
 */
package com.syrira.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.client.android.Intents;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.syrira.android.ui.QRScanActivity;
import com.syrira.android.ui.WebViewActivity;
import com.syrira.android.utils.CommUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

public class WebFragmentTest extends AppTestCase {

    private String deviceId() {
        // The tests expect this value on page URLs as the deviceId parameter.
        return JPushInterface.getRegistrationID(AppApplication.getInstance());
    }

    /** Opens the query screen's page of the given button. */
    private WebView open(int button) {
        // Each call starts a fresh MainActivity. Each idle runs the fragment transaction the click
        // queued, first for the query screen and then for the page, so top() sees the new
        // fragment.
        start().findViewById(R.id.home_btn_query).performClick();
        idle();
        activity.findViewById(button).performClick();
        idle();
        return (WebView) top().getView().findViewById(R.id.hdiscover_webview);
    }

    @Test
    public void queryButtonsOpenTheirPages() {
        int[] buttons = {R.id.query_btn_sell, R.id.query_btn_security, R.id.query_btn_blacklist, R.id.query_btn_alility};
        // Paired with buttons by index.
        String[] urls = {"http://m.portal-site.example/ks/aqsearch.aspx", "http://203.0.113.82:8082/FWCX.aspx",
                "http://m.portal-site.example/ks/heisearch.aspx", "http://203.0.113.82:8085/zscx/default.aspx"};
        for (int i = 0; i < buttons.length; i++) {
            // "?deviceId=" is used because none of these URLs has a query of its own.
            assertEquals(urls[i] + "?deviceId=" + deviceId(), shadowOf(open(buttons[i])).getLastLoadedUrl());
        }
    }

    @Test
    public void linksOfThePageHostGetTheDeviceIdAndNewWindowsOpen() {
        WebView page = open(R.id.query_btn_sell);
        String same = "http://m.portal-site.example/ks/list.aspx?p=2";
        // A link on the page's own host loads in place, with deviceId joined by '&' because it
        // already has a query. Returning true stops the WebView's own load.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, same));
        assertEquals(same + "&deviceId=" + deviceId(), shadowOf(page).getLastLoadedUrl());
        // Another host returns false, so the WebView loads it unchanged.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/x.aspx"));

        String link = same + "&target=new";
        // target=new on the same host leaves the page where it was. The link, with deviceId added,
        // goes to a new WebViewActivity instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(same + "&deviceId=" + deviceId(), shadowOf(page).getLastLoadedUrl());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link + "&deviceId=" + deviceId(), intent.getStringExtra("cust_url"));

        String other = "http://other.example/x.aspx?target=new";
        // target=new on another host also opens a new window, but without deviceId.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getStringExtra("cust_url"));

        // Starting WebViewActivity with the captured intent checks that its page loads the
        // cust_url extra.
        WebViewActivity window = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        WebView windowPage = (WebView) window.findViewById(R.id.hdiscover_webview);
        assertEquals(link + "&deviceId=" + deviceId(), shadowOf(windowPage).getLastLoadedUrl());
    }

    @Test
    public void scanLinkStartsTheScannerAndItsResultReachesThePage() {
        WebView page = open(R.id.query_btn_sell);
        // The cass scheme with act=onscan stays in the app and starts QRScanActivity for a result.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cass://scan?act=onscan"));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());

        // A result of it's\ok must reach the page as onScanResult('it\'s\\ok'). The backslash is
        // doubled and the quote escaped, so the JavaScript string stays one literal.
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, "it's\\ok").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("javascript:onScanResult('it\\'s\\\\ok')", shadowOf(page).getLastLoadedUrl());
        // A percent sign is sent as %25, so a%27b arrives as a%2527b.
        result.putExtra(Intents.Scan.RESULT, "http://x.example/?q=a%27b");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("javascript:onScanResult('http://x.example/?q=a%2527b')", shadowOf(page).getLastLoadedUrl());
        // A cancelled scan with no data leaves the page untouched.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onScanResult('http://x.example/?q=a%2527b')", shadowOf(page).getLastLoadedUrl());

        // The scan intent must also start the scanner activity itself without error.
        Robolectric.buildActivity(QRScanActivity.class, scan).setup();
    }

    @Test
    public void aFailedPageIsTriedOnceMoreFromTheCache() {
        WebView page = open(R.id.query_btn_sell);
        String url = shadowOf(page).getLastLoadedUrl();
        // The first error switches to LOAD_CACHE_ELSE_NETWORK and reloads the same URL.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page.getSettings().getCacheMode());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        // Once another URL has loaded, a second error does not reload.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void otherSchemesGoToTheSystem() {
        WebView page = open(R.id.query_btn_sell);
        // Any act other than onscan is handed to the system as ACTION_VIEW with the link as data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cass://scan?act=other"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("cass://scan?act=other", intent.getDataString());

        String pay = "alipays://platformapi/startapp?appId=1";
        // A payment app's scheme takes the same route.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pay));
        assertEquals(pay, shadowOf(activity).getNextStartedActivity().getDataString());
        // Each link started exactly one activity, so none is left queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void parserURLRequestReadsTheQuery() {
        assertEquals("onscan", CommUtils.parserURLRequest("cass://scan?act=onscan&cb=a=b").get("act"));
        assertEquals("a=b", CommUtils.parserURLRequest("cass://scan?act=onscan&cb=a=b").get("cb"));
        // A URL with no '?' gives an empty map.
        assertTrue(CommUtils.parserURLRequest("cass://scan").isEmpty());
    }

    /** Long-presses an image of a page and clicks one item of the popup, which then closes. */
    private void pressImageItem(String imageUrl, int item) {
        WebView page = open(R.id.query_btn_sell);
        // The fake hit test makes the long press see an image at imageUrl.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        shadowOf((View) page).getOnLongClickListener().onLongClick(page);
        // The popup is the newest dialog. Every item, cancel included, must close it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void imagePopupSavesTheImage() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        // Served at any path ending in /p.png. The test downloads it from the server's own URL.
        responses.put("/p.png", new MockResponse().setBody(new okio.Buffer().write(image)));
        pressImageItem(server.url("/img/p.png").toString(), R.id.dialog_item1);
        // Saving runs on a background thread, so the test polls for the success toast. The toast
        // text ends with the saved file path.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至："));
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.startsWith("已保存至："));
        // The path after the prefix is read back and must hold exactly the served bytes.
        assertArrayEquals(image, Files.readAllBytes(new File(text.substring("已保存至：".length())).toPath()));
    }

    @Test
    public void imagePopupReportsAFailedSave() throws Exception {
        // No response is registered for this path, so the server answers 404 and the download
        // reports failure.
        pressImageItem(server.url("/img/missing.png").toString(), R.id.dialog_item1);
        waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagePopupCopiesTheAddressOrCancels() {
        // Item two is expected to copy the image address to the clipboard and confirm with a
        // toast.
        pressImageItem("http://m.portal-site.example/img/p.png", R.id.dialog_item2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.portal-site.example/img/p.png", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("图片复制成功", ShadowToast.getTextOfLatestToast());
        // Item three only closes the popup, which pressImageItem itself checks.
        pressImageItem("http://m.portal-site.example/img/p.png", R.id.dialog_item3);
    }
}

/*
 * Static helpers: a connectivity check and a splitter for a URL's query into a key-to-value map.
 */
package com.syrira.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class CommUtils {

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo gives null, and then this returns
        // false.
        return info != null && info.isConnected();
    }

    /**
     * 解析URL中的参数，如 cass://scan?act=onscan 得到 act -> onscan
     */
    public static Map<String, String> parserURLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // Everything after the first '?' is the query. Without one the result is an empty map,
        // never null.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            // The limit 2 splits at the first '=' only, so cb=a=b gives cb -> a=b. A pair with no
            // '=' maps its key to "".
            String[] keyValue = pair.split("=", 2);
            // Empty keys are skipped, so "x?" or "&&" add nothing. A repeated key keeps its last
            // value, and values are not URL-decoded.
            if (keyValue[0].length() > 0) {
                params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return params;
    }
}

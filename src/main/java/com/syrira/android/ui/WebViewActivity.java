/*
 * Opens one page in a separate window. The URL comes from the "cust_url" extra and is shown by a
 * WebFragment that fills the content area.
 */
package com.syrira.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syrira.android.fragment.WebFragment;

public class WebViewActivity extends FragmentActivity {
    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebFragment = WebFragment.newInstance(getIntent().getStringExtra("cust_url"));
        // The activity has no layout of its own, so the fragment goes straight into
        // android.R.id.content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mWebFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment gets results the activity receives, such as a scan started from its page.
        mWebFragment.onActivityResult(requestCode, resultCode, data);
    }
}

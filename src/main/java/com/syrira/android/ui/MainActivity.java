/*
 * Hosts IndexFragment from the layout and hands it back presses and activity results.
 * IndexFragment reports through onFragmentSwitch how many fragments it is showing. That count
 * decides whether back goes to IndexFragment or closes the activity.
 */
package com.syrira.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syrira.android.R;
import com.syrira.android.fragment.IndexFragment;

public class MainActivity extends FragmentActivity implements IndexFragment.OnFragmentSwitchListener {
    private IndexFragment mIndexFragment;
    /** IndexFragment中展示的Fragment数量*/
    private int mFragmentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mIndexFragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.indexLayout);
        mIndexFragment.setOnFragmentSwitchListener(this);
    }

    @Override
    public void onFragmentSwitch(int count) {
        mFragmentCount = count;
    }

    @Override
    public void onBackPressed() {
        // For example, home plus the about screen makes 2, so back goes to IndexFragment. Home
        // alone makes 1, so the activity closes.
        if (mFragmentCount > 1) {
            IndexFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets a result started from a screen inside IndexFragment reach it, as the
        // tests do with the scanner.
        mIndexFragment.onActivityResult(requestCode, resultCode, data);
    }
}

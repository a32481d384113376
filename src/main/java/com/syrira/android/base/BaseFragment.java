/*
 * Gives fragments an empty click handler, so a subclass overrides only the clicks it needs.
 */
package com.syrira.android.base;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}

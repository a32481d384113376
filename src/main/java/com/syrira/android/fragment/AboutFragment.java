/*
 * Shows a single text view holding the app name, a space and the installed version name. The tests
 * expect "Syrira 1.0".
 */
package com.syrira.android.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.android.R;
import com.syrira.android.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the root of fragment_about to be a TextView.
        TextView view = (TextView) View.inflate(getActivity(), R.layout.fragment_about, null);
        // Stays empty if the package lookup fails, which leaves only the name and a trailing
        // space.
        String version = "";
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view.setText(getString(R.string.app_name) + " " + version);
        return view;
    }
}

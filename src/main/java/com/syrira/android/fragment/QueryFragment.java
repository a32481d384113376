/*
 * Shows four query buttons, each opening one of four WebFragments built in initView through
 * IndexFragment.switchFragment. The instances are kept in fields, so clicking the same button
 * again passes the same fragment and adds no second list entry. That holds until initView runs
 * again and builds new instances.
 */
package com.syrira.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrira.android.R;
import com.syrira.android.base.BaseFragment;

public class QueryFragment extends BaseFragment {
    private WebFragment mAbilityFragment, mBlacklistFragment, mSecurityFragment, mProxyFragment;

    public QueryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate( getContext(),R.layout.activity_query, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        getView().findViewById(R.id.query_btn_sell).setOnClickListener(this);
        getView().findViewById(R.id.query_btn_security).setOnClickListener(this);
        getView().findViewById(R.id.query_btn_blacklist).setOnClickListener(this);
        getView().findViewById(R.id.query_btn_alility).setOnClickListener(this);
        // newInstance appends the deviceId parameter to each address, so these pages load with it.
        mProxyFragment = WebFragment.newInstance("http://m.portal-site.example/ks/aqsearch.aspx");
        mSecurityFragment = WebFragment.newInstance("http://203.0.113.82:8082/FWCX.aspx");
        mBlacklistFragment = WebFragment.newInstance("http://m.portal-site.example/ks/heisearch.aspx");
        mAbilityFragment = WebFragment.newInstance("http://203.0.113.82:8085/zscx/default.aspx");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each button id maps to one fixed fragment; other ids do nothing here.
        switch (view.getId()) {
            case R.id.query_btn_sell:
                IndexFragment.switchFragment(mProxyFragment);
                break;

            case R.id.query_btn_security:
                IndexFragment.switchFragment(mSecurityFragment);
                break;

            case R.id.query_btn_blacklist:
                IndexFragment.switchFragment(mBlacklistFragment);
                break;

            case R.id.query_btn_alility:
                IndexFragment.switchFragment(mAbilityFragment);
                break;
        }
    }
}

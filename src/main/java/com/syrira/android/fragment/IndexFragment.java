/*
 * Keeps a stack of content fragments in R.id.indexLayout through static fields, so any fragment
 * can call switchFragment or onBackPressed without holding a reference to this one.
 * onActivityCreated must run before either static method, since it sets the fragment manager and
 * the list and shows HomeFragment first. baseFragments records fragments in the order first shown.
 * mContent is the visible one, and the registered listener receives the list size after each
 * switch.
 */
package com.syrira.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrira.android.R;
import com.syrira.android.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment {
    private HomeFragment mHomeFragment;
    public interface OnFragmentSwitchListener{
        void onFragmentSwitch(int count);
    }

    private static OnFragmentSwitchListener onFragmentSwitchListener;
    /** 记录所有展示的Fragment*/
    private static List<BaseFragment> baseFragments;
    /** 碎片管理器*/
    private static  FragmentManager fragmentManager;
    /** 碎片事务*/
    private static FragmentTransaction fragmentTransaction;

    /**
     * The fragment currently shown; switchFragment compares against it, so selecting the shown
     * fragment again does nothing.
     */
    private static Fragment mContent;

    public IndexFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        return View.inflate(getContext(),R.layout.fragment_index,null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化碎片管理器
        fragmentManager = getActivity().getSupportFragmentManager();
        // 初始化碎片的添加


        mHomeFragment =new HomeFragment();
        baseFragments =new ArrayList<BaseFragment>();
        switchFragment(mHomeFragment);


    }

    /**
     * 替换碎片
     */
    public static void switchFragment(BaseFragment fragment) {
        if (mContent != fragment) {
            if (!baseFragments.contains(fragment)) {
                baseFragments.add(fragment);
            }

            fragmentTransaction = fragmentManager.beginTransaction();

            if (mContent != null) {
                // Once the list holds more than two fragments, the outgoing one is removed rather
                // than hidden. For example, going Home then Query hides Home; going on to a
                // WebFragment removes Query.
                if (baseFragments.size() > 2 && mContent.isAdded()) {
                    fragmentTransaction.remove(mContent);
                } else {
                    fragmentTransaction.hide(mContent);
                }
            }

            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.indexLayout, fragment)
                        .commit();
            } else {
                fragmentTransaction.show(fragment).commit();
            }

            if (onFragmentSwitchListener != null) {
                onFragmentSwitchListener.onFragmentSwitch(baseFragments.size());
            }

            mContent = fragment;
        }
    }

    public static void onBackPressed() {
        // Pops the last fragment and switches to the new last one; with only HomeFragment left
        // nothing happens. From Home, Query, Web: Web is removed, and Query, which was removed
        // earlier, is added back because isAdded is false.
        if (baseFragments.size() > 1) {
            fragmentTransaction = fragmentManager.beginTransaction();
            BaseFragment tempFragment =baseFragments
                    .get(baseFragments.size() - 1);
            if (tempFragment.isAdded()) {
                fragmentTransaction.remove(tempFragment).commit();
            }

            baseFragments.remove(baseFragments.size() - 1);

            switchFragment(baseFragments.get(baseFragments.size() - 1));
        }
    }

    public void setOnFragmentSwitchListener(
            OnFragmentSwitchListener listener) {
        IndexFragment.onFragmentSwitchListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result to every listed fragment, which lets a WebFragment pick up a barcode
        // scan it started.
        for (BaseFragment baseFragment : baseFragments) {
            baseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}

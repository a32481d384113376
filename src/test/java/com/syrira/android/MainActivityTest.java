/*
 * Checks that MainActivity starts with HomeFragment shown inside IndexFragment. Back first returns
 * from an opened screen to that same home, and then closes the activity.
 */
package com.syrira.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrira.android.fragment.AboutFragment;
import com.syrira.android.fragment.HomeFragment;
import com.syrira.android.fragment.IndexFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsHomeInsideIndex() {
        start();
        // IndexFragment is the first fragment in the activity's manager, and home's view must sit
        // directly inside IndexFragment's view.
        IndexFragment index = (IndexFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(top() instanceof HomeFragment);
        assertTrue(top().isVisible());
        assertSame(index.getView(), top().getView().getParent());
    }

    @Test
    public void backReturnsHomeThenLeaves() {
        start();
        HomeFragment home = (HomeFragment) top();
        activity.findViewById(R.id.home_btn_about).performClick();
        idle();
        assertTrue(top() instanceof AboutFragment);

        activity.onBackPressed();
        idle();
        // The same home instance comes back, not a new one.
        assertSame(home, top());
        assertTrue(home.isVisible());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With only home left, back falls through to the activity's default and finishes it.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Horizontal row of dot views, one per banner page. Only the dot at the current position is marked
 * selected, so the dot drawable can draw it differently.
 */
package com.syrira.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syrira.android.R;

/**
 * 广告栏的页码圆点
 */
public class NavigationView extends LinearLayout {

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 显示count个圆点，选中第一个
     */
    public void setCountPosition(int count) {
        // Clearing first means a repeated call rebuilds the row instead of adding to it.
        removeAllViews();
        // 8 dp in pixels. At density 2 the dots are 16 px wide with an 8 px margin on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(R.drawable.navigation_dot);
            addView(dot, params);
        }
        setSelection(0);
    }

    public void setSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..count-1 leaves every dot unselected.
            getChildAt(i).setSelected(i == position);
        }
    }
}

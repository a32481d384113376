/*
 * The constructor calls createView from the superclass, so a subclass's own fields are not yet set
 * while createView runs. Only mContext is ready at that point. The window is then pinned to the
 * bottom of the screen and has no title bar.
 */
package com.syrira.android.data;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * 底部弹出的窗口，子类在createView中给出内容，并处理其中的点击
 */
public abstract class BasePopupWindow extends Dialog implements View.OnClickListener {
    protected Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        // Assigned before createView so that createView may use it.
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView());
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public abstract View createView();

    public void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Bottom popup for a photo that either downloads the image at the stored URL or copies that URL to
 * the clipboard, and then closes itself. show(url) must be called first so mImageUrl is set before
 * any item is clicked. The window is also the listener for its own DownloadTask and turns success,
 * failure, pause and cancel events into short messages, while progress updates are ignored.
 */
package com.syrira.android.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.syrira.android.R;
import com.syrira.android.data.BasePopupWindow;
import com.syrira.android.data.download.DownloadListener;
import com.syrira.android.data.download.DownloadTask;

public class PhotoWindow extends BasePopupWindow implements DownloadListener {


    private String mImageUrl;
    private DownloadTask mDownloadTask;

    public PhotoWindow(Context context) {
        super(context);
        findViewById(R.id.dialog_item1).setOnClickListener(this);
        findViewById(R.id.dialog_item2).setOnClickListener(this);
        findViewById(R.id.dialog_item3).setOnClickListener(this);
    }

    @Override
    public View createView() {
        return View.inflate(mContext, R.layout.photoalbum_dialog_buttom, null);
    }

    public void show(String url) {
        this.mImageUrl = url;
        show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_item1:
                // A new task is created on each click, so repeated saves start separate downloads
                // that all report back to this window.
                mDownloadTask = new DownloadTask(this);
                mDownloadTask.execute(mImageUrl);
                break;
            case R.id.dialog_item2:
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is plain text labelled shareUrl that holds the image URL.
                ClipData clipData = ClipData.newPlainText("shareUrl", mImageUrl);
                cmb.setPrimaryClip(clipData);
                showMessage("图片复制成功");
                break;
            // Item three and any other view fall through here and only dismiss the window.
            default:
                break;
        }

        // The popup closes whichever item was clicked, and download results then come back through
        // the listener methods below.
        cancel();
    }


    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(String filePath) {
        showMessage("已保存至：" + filePath);
    }

    @Override
    public void onFailed() {
        showMessage("图片保存失败");
    }

    @Override
    public void onPaused() {
        showMessage("暂停图片保存");
    }

    @Override
    public void onCanceled() {
        showMessage("取消保存");
    }

}

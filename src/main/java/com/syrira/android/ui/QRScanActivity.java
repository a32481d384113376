package com.syrira.android.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码界面，由IntentIntegrator启动
 */
public class QRScanActivity extends CaptureActivity {
}

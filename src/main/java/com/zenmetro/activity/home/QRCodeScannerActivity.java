/*
 * Opens a full-screen camera scanner and acts on the first decoded result. The camera follows the
 * activity's lifecycle: it starts in onResume and stops in onPause, so it is released whenever the
 * screen leaves the foreground. handleResult accepts only text containing "toShop.do?domain",
 * takes everything after the last "=" as the shop domain and opens ShopActivity with it. Any other
 * text shows a toast. Either way the scanner closes after one result.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
import com.zenmetro.activity.BaseActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Desc:    扫一扫
 */
public class QRCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private final int MESSAGE_SCANNER = 0;
    /**
     * Set to true when the handler receives MESSAGE_SCANNER.
     */
    private boolean startScanner = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        // Registered before the camera starts in onResume, so each decode reaches handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        setContentView(mScannerView);    // Set the scanner view as the content view
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result result) {
        Log.e("SimpleScannerActivity", result.toString()); //prints scanned data
        Log.e("SimpleScannerActivity", result.getText().toString());   // prints the scanned qrcode number
        Log.e("SimpleScannerActivity", result.getBarcodeFormat().name()); // prints the scanned format ie QRCODE

        if (result != null && result.getText() != null && result.getText().contains("toShop.do?domain")) {
            String resultText = result.getText();
            int lastDeng = resultText.lastIndexOf("=");
            // For text ending "toShop.do?domain=abc", the last "=" sits just before "abc", so the
            // domain is "abc". If more parameters follow, the value after the final "=" is taken
            // instead.
            String domain = resultText.substring(lastDeng + 1, resultText.length());
            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("ShopTarget", domain);
            // Paired with TYPE_SHOP_DOMAIN so ShopActivity receives ShopTarget together with that
            // type.
            intent.putExtra("TargetType", ShopActivity.TYPE_SHOP_DOMAIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "没有此店铺信息", Toast.LENGTH_SHORT).show();
            // A scan that does not match still closes the screen after the toast rather than
            // scanning again.
            finish();
        }
    }
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_SCANNER:
                    startScanner = true;
                    break;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back finishes directly; onPause then stops the camera.
        finish();
    }
}

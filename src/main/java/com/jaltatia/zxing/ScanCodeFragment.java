package com.jaltatia.zxing;

import android.content.Intent;

import com.google.zxing.Result;

import java.io.Serializable;

/**
 * Scanning screens: what a scan reports to whoever listens. The scanning fragment itself is
 * TPScanQRCodeFragment.
 */
public class ScanCodeFragment {

    /**
     * Serializable so that it can travel in a fragment's arguments.
     */
    public interface OnScanListener extends Serializable {
        void onScanResult(Result result);

        /**
         * The camera could not be opened.
         */
        void onCameraError();

        void reportScanResult(int responseCode, Intent result);

        void getProductQuery(String productQueryUrl);
    }
}

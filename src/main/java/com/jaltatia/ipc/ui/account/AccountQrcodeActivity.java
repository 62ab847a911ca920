/*
 * Shows the signed-in cloud username and a QR code of it, and can export the code as a JPEG under
 * a folder on external storage. onCreate builds the bitmap before wiring the views, because
 * initViews hands that bitmap to the ImageView. The right title-bar button saves the code and the
 * back button closes the page. Saving writes the file, adds it to MediaStore and broadcasts a
 * media scan. qrSaved tells saveQrCode whether the write succeeded.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.foundation.base.CloudService;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccountQrcodeActivity extends BaseActivity {
    public final String tag = AccountQrcodeActivity.class.getSimpleName();

    private TitleBar titleBar;
    private ImageView qrImageView;
    private TextView accountNameText;

    private Bitmap qrBitmap;
    /**
     * Reset to false at the start of each saveBitmap call and set to true only after the JPEG is
     * written and closed, so the success toast reflects the latest attempt only.
     */
    private boolean qrSaved;

    private CommonDialogBuilder commonDialog;

    /**
     * Folder created directly under the external storage root to hold the exported images.
     */
    private final String folderName = "Surveillance";
    /**
     * Width and height passed to createQrCode, so the exported JPEG is 800 by 800 pixels.
     */
    private final int qrWidth = 800;
    private final int qrHeight = 800;
    private final int qrMargin = 3;

    public static void start(Activity con) {
        con.startActivity(new Intent(con, AccountQrcodeActivity.class));
    }

    /**
     * Builds an 800x800 QR bitmap from the cloud username, its version chosen from the length. It must run before
     * initViews, which puts qrBitmap into the ImageView.
     */
    private void createQrBitmap() {
        qrBitmap = IpcUtils.createQrCode(CloudService.getUsername(), qrWidth, qrHeight, 0);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.account_qrcode_title_bar);
        qrImageView = (ImageView) findViewById(R.id.account_qrcode_iv);
        accountNameText = (TextView) findViewById(R.id.account_qrcode_tv);

        titleBar.setDividerVisible(View.INVISIBLE);
        titleBar.setLeftBackIcon(this);
        titleBar.setRightImage(R.drawable.album_export, this);

        // qrBitmap must already be built here; onCreate calls createQrBitmap first for that
        // reason.
        qrImageView.setImageBitmap(qrBitmap);
        accountNameText.setText(CloudService.getUsername());

        titleBar.setBackground(getResources().getDrawable(R.color.light_gray_1));
    }

    private void saveQrCode() {
        // saveBitmap runs synchronously and sets qrSaved before returning; a failed write shows no
        // toast and only a stack trace.
        saveBitmap(this, qrBitmap);
        if (qrSaved) {
            showToast(getString(R.string.account_qrcode_save_success));
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                closePage();
                break;
            case R.id.title_bar_right_iv:
                saveQrCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_qrcode);

        createQrBitmap();
        initViews();
    }

    private void saveBitmap(Context context, Bitmap bit){
        File path = Environment.getExternalStorageDirectory();
        File folder = new File(path, folderName);
        // mkdir creates only this single level under the storage root.
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file;

        // The file name is the current time in milliseconds; a time of 123456789 ms gives
        // 123456789.jpg.
        String name = System.currentTimeMillis() + ".jpg";
        file = new File(folder, name);

        qrSaved = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100; JPEG has no alpha channel.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Reached only if compress, flush and close all ran without an IOException.
            qrSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Adds the image to the MediaStore images collection under the same name; its
            // FileNotFoundException is caught separately from the write step.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        getIntent();
        // Asks the media scanner to index the written file by its file URI.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}

/*
 * Runs a camera preview on a SurfaceView, hands it to a CaptureHandler for decoding, and sends
 * each decoded code either to a subclass through ScanCallback or back to the host activity as its
 * result. The camera is opened from onMyResume through resumeScanning and closed from onMyPause
 * through stopCamera. When the surface does not exist yet, opening waits for surfaceCreated.
 * hasSurface, captureHandler and the CameraManager singleton are the state these paths share.
 * Subclasses supply the layout, the viewfinder, view setup, the camera-permission UI and the
 * handling of the decoded text.
 */
package com.jaltatia.ipc.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;
import com.jaltatia.zxing.ScanCodeFragment;
import com.jaltatia.zxing.camera.CameraManager;
import com.jaltatia.zxing.decoding.CaptureHandler;
import com.jaltatia.zxing.decoding.InactivityTimer;
import com.jaltatia.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Base QR code scanning fragment.
 */
public abstract class TPScanQRCodeFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureHandler.Callback, View.OnClickListener{
    public static final String TAG = TPScanQRCodeFragment.class.getSimpleName();

    //扫描结果回调接口
    protected ScanCallback scanCallback;

    /**
     * Non-null only between a successful initCamera and stopCamera, so restartPreview and
     * stopCamera check it before use.
     */
    protected CaptureHandler captureHandler;
    /**
     * Passed with characterSet to each new CaptureHandler; resumeScanning sets both to null.
     */
    protected Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    protected String characterSet;
    protected InactivityTimer inactivityTimer;
    protected MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume: it stays true only when the ringer mode is normal.
     */
    protected boolean playBeep;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and onCreateView; it decides whether
     * openCamera can start the camera at once or must wait for the surface callback.
     */
    protected boolean hasSurface;
    protected boolean shouldVibrate;

    protected static final long VIBRATE_DURATION = 200L;
    protected static final float BEEP_VOLUME = 0.10f;

    protected View rootView;
    protected ViewfinderView viewfinderView;
    protected String scanResult;

    /**
     * Argument keys read in onCreate; each margin defaults to 0 and is passed to
     * CameraManager.init.
     */
    public static final String KEY_MARGIN_TOP = "scan_view_margin_top";
    public static final String KEY_MARGIN_BOTTOM = "scan_view_margin_bottom";
    public static final String KEY_MARGIN_RIGHT = "scan_view_margin_right";
    public static final String KEY_MARGIN_LEFT = "scan_view_margin_left";
    protected int marginTop;
    protected int marginLeft;
    protected int marginBottom;
    protected int marginRight;

    /**
     * With a callback the call is delegated, and ScanCallback only logs it; otherwise RESULT_OK is
     * set whatever responseCode is, and the activity finishes.
     */
    @Override
    public void returnScanResult(int responseCode, Intent result) {
        if (scanCallback != null) {
            scanCallback.reportScanResult(responseCode, result);
        }else{
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    @Override
    public void launchProductQuery(String product_query_url) {
        if (scanCallback != null){
            scanCallback.getProductQuery(product_query_url);
        }else{
            Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(product_query_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Subclass hook that receives the decoded text from ScanCallback.onScanResult after it is
     * stored in scanResult.
     */
    protected abstract void handleScanResult(String result);



    /**
     * Created in onCreate only when the fragment has arguments; without arguments handleDecode
     * falls back to returning the text as the activity result.
     */
    public class ScanCallback implements ScanCodeFragment.OnScanListener{
        private static final long serialVersionUID = 8484625783566732434L;

        @Override
        public void onScanResult(com.google.zxing.Result result) {
            scanResult = result.getText();
            handleScanResult(scanResult);
        }

        @Override
        public void onCameraError(){
            // Puts the UI in the same state openCamera uses when camera permission is missing.
            setCameraEnabled(true);
        }

        @Override
        @Deprecated
        public void reportScanResult(int responseCode, Intent result){
            Log.w(TAG,"un-handle reportScanResult ret="+responseCode+", intent:"+result);
        }

        @Override
        @Deprecated
        public void getProductQuery(String product_query_url){
            Log.w(TAG,"un-handle getProuductQuery url="+product_query_url);
        }
    }

    /**
     * Posts restartPreview after 3000 ms on the current thread's looper; if the fragment was
     * paused meanwhile, captureHandler is null and nothing restarts.
     */
    protected void scheduleRestart(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPreview();
            }
        },3000);
    }

    /**
     * Without camera permission it shows the camera-disabled state and stops. With permission it
     * initialises CameraManager with the margins, then starts the camera now if the surface
     * exists, or registers for surfaceCreated.
     */
    protected void openCamera() {
        if (!PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)){
            setCameraEnabled(true);
            return;
        }else{
            setCameraEnabled(false);
        }

        // initialize camera if not
        CameraManager.init(getActivity().getApplication(), marginTop, marginLeft, marginBottom, marginRight);
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_surfaceview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are what camera preview needs on older Android versions; newer
            // ones ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * The driver is closed only when a handler was created, because initCamera creates one only
     * after openDriver succeeds.
     */
    protected void stopCamera() {
        inactivityTimer.onPause();
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
            CameraManager.get().closeDriver();
        }

        // If the surface never appeared, the callback is removed so that a later surfaceCreated
        // cannot start the camera while paused.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_surfaceview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    public void restartPreview() {
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }

    /**
     * On an IOException or RuntimeException from openDriver it reports the error through
     * scanCallback when one exists and returns, leaving captureHandler unchanged.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        boolean cameraInlegal = false;
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            cameraInlegal = true;
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            cameraInlegal = true;
        }

        if(cameraInlegal){
            if (scanCallback != null){
                scanCallback.onCameraError();
            }

            Log.e(TAG,"Can't open camera here!");
            return;
        }

        // Any previous handler is quit first, so only one CaptureHandler is kept.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        captureHandler = new CaptureHandler(this, decodeFormats,
                characterSet);
    }

    protected abstract void setCameraEnabled(boolean enable);
    protected abstract ViewfinderView createViewfinderView(View rootView);

    @Override
    public void onClick(View v) {
        // The torch button flips the flash, then refreshes the icon and hint to match.
        switch(v.getId()){
            case R.id.onboard_scan_qrcode_torch_iv:
                CameraManager.get().toggleFlashLight();
                updateTorchState();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null){
            // The callback exists only in this branch, which is what switches result delivery from
            // the activity-result path to the subclass.
            scanCallback = new ScanCallback();
            marginTop = args.getInt(KEY_MARGIN_TOP, 0);
            marginLeft = args.getInt(KEY_MARGIN_LEFT, 0);
            marginBottom = args.getInt(KEY_MARGIN_BOTTOM, 0);
            marginRight = args.getInt(KEY_MARGIN_RIGHT, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // createView must run first because createViewfinderView, the torch lookup and initView
        // all search rootView.
        rootView = createView(inflater, container);

        viewfinderView = createViewfinderView(rootView);

        rootView.findViewById(R.id.onboard_scan_qrcode_torch_iv).setOnClickListener(this);

        initView(rootView);

        // A new view brings a new surface, so surface state is reset; the inactivity timer made
        // here is shut down in onDestroyView.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);
    protected abstract void initView(View rootView);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        inactivityTimer.shutdown();
        // Releasing and nulling the player lets initBeepSound build a new one on the next resume.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        stopCamera();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        resumeScanning();
    }

    /**
     * implements SurfaceHolder.Callback starts
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first call after a reset acts, and a hidden fragment records the surface
        // without opening the camera.
        if (!hasSurface) {
            hasSurface = true;
            if (!isHidden())
                initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * implements SurfaceHolder.Callback ends
     */

    @Override
    public void handleDecode(com.google.zxing.Result result) {
        // Beep and vibration come first. With a callback the result goes to the subclass;
        // otherwise non-empty text is returned under the "result" extra with RESULT_OK. Empty text
        // finishes the activity without setting a result.
        playBeepAndVibrate();
        String strResult = result.getText();
        if (scanCallback != null) {
            scanCallback.onScanResult(result);
        }else{
            if (strResult.equals("")) {
                Log.e(TAG, "Can't get anything");
            } else {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", strResult);
                resultIntent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
            getActivity().finish();
        }
    }


    /**
     * Builds the player only when the beep is wanted and none exists. It routes hardware volume
     * keys to the music stream, loads the raw beep at volume 0.10, and on an IOException drops the
     * player so playBeepAndVibrate plays no sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void resumeScanning(){
        // The inactivity timer resumes only while the fragment is visible; openCamera runs either
        // way.
        if (isVisible()) {
            inactivityTimer.onResume();
        }

        openCamera();

        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off, while vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        shouldVibrate = true;

        updateTorchState();
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (shouldVibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Picks the icon and hint from whether CameraManager reports the flash on: the drawable and
     * text named off and close are shown while it is on.
     */
    private void updateTorchState(){
        if (CameraManager.get()!= null && CameraManager.get().isFlashLightOn()){
            ((ImageView) rootView.findViewById(R.id.onboard_scan_qrcode_torch_iv)).setImageResource(R.drawable.selector_common_flashlight_off);
            ((TextView) rootView.findViewById(R.id.device_add_scan_hint_tv)).setText(R.string.device_add_qrcode_close_light);
        }else{
            ((ImageView) rootView.findViewById(R.id.onboard_scan_qrcode_torch_iv)).setImageResource(R.drawable.selector_common_flashlight_on);
            ((TextView) rootView.findViewById(R.id.device_add_scan_hint_tv)).setText(R.string.device_add_qrcode_open_light);
        }
    }
}

/*
 * Checks the phone's fingerprint sensor and runs verifications through FingerprintManagerCompat.
 * getInstance and from each build a new instance around the application context, so callers share
 * no state. authenticate passes no crypto object and forwards the success, rejection and error
 * callbacks to a VerifyCallback. A verification stops when its CancellationSignal is cancelled.
 */
package lib.base.util;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * The phone's fingerprint sensor: whether it can be used, and one verification at a time.
 */
public class FingerprintVerifier {

    /**
     * onError gets the system's error code; 5 is a cancelled verification.
     */
    public interface VerifyCallback {
        void onSucceeded();

        void onFailed();

        void onError(int errorCode, String errStr);
    }

    private final FingerprintManagerCompat manager;

    private FingerprintVerifier(Context context) {
        manager = FingerprintManagerCompat.from(context.getApplicationContext());
    }

    /**
     * Returns a new instance on each call, the same as from.
     */
    public static FingerprintVerifier getInstance(Context context) {
        return new FingerprintVerifier(context);
    }

    public static FingerprintVerifier from(Context context) {
        return new FingerprintVerifier(context);
    }

    public boolean isHardwareDetected() {
        return manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager.hasEnrolledFingerprints();
    }

    /**
     * The phone has a fingerprint sensor.
     */
    public boolean isSupported() {
        // Only checks for hardware, like isFingerprintAvailable; isAvailable also requires an
        // enrolled fingerprint.
        return isHardwareDetected();
    }

    public boolean isFingerprintAvailable() {
        return isHardwareDetected();
    }

    /**
     * A sensor, and at least one fingerprint enrolled on it.
     */
    public boolean isAvailable() {
        return isHardwareDetected() && hasEnrolledFingerprints();
    }

    public void authenticate(final VerifyCallback callback, CancellationSignal cancellationSignal) {
        // No crypto object and flags 0: a success only proves the finger matched and unlocks no
        // key.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger does not end the verification; only onSucceeded or onError
                // does.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // A null error text is passed on as an empty string.
                callback.onError(errMsgId, errString != null ? errString.toString() : "");
            }
        }, null);
    }
}

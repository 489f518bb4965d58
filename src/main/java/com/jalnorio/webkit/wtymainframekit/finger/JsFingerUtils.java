/*
 * Wraps FingerprintManager so that only one authentication runs at a time. startListening cancels
 * any attempt still running, creates a fresh CancellationSignal and forwards the system callbacks
 * to a FingerListener. The current signal and listener live in two fields: done clears them when
 * an attempt ends by itself, and cancelSignal cancels the attempt and reports onStopListening.
 * Each callback checks its own signal first, so late events from a cancelled attempt are dropped.
 */
package com.jalnorio.webkit.wtymainframekit.finger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint checks over FingerprintManager. No runtime permission check: USE_FINGERPRINT is a
 * normal permission, granted at install from the manifest.
 */
public class JsFingerUtils {
    public static final String NO_HARDWARE = "没有指纹识别硬件";
    public static final String NO_FINGERPRINT = "没有录入指纹";
    public static final String SUPPORTED = "支持指纹识别";

    private final FingerprintManager manager;
    private CancellationSignal cancel;
    private FingerListener listening;

    public JsFingerUtils(Context context) {
        // Below API 23 the manager stays null; isFinger then reports no hardware, and
        // startListening fails at once.
        manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE)
                : null;
    }

    /** A status message: it contains "没有" when there is no hardware or no enrolled fingerprint. */
    public String isFinger() {
        try {
            if (manager == null || !manager.isHardwareDetected()) {
                return NO_HARDWARE;
            }
            if (!manager.hasEnrolledFingerprints()) {
                return NO_FINGERPRINT;
            }
        } catch (SecurityException e) {
            // A SecurityException from the manager is reported the same way as missing hardware.
            return NO_HARDWARE;
        }
        return SUPPORTED;
    }

    /** Starts an authentication (ending one in progress) and reports it to the listener. */
    public void startListening(final FingerListener listener) {
        // A previous attempt is ended first, and its listener gets onStopListening before this
        // attempt begins.
        cancelSignal();
        if (manager == null) {
            listener.onFail(false, NO_HARDWARE);
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancel = signal;
        listening = listener;
        FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Each callback captures its own signal, so events that arrive after that signal
                // was cancelled are ignored.
                if (signal.isCanceled()) {
                    return;
                }
                // An error ends the attempt and is reported twice: once with its code, then as
                // onFail(false, message).
                done(signal);
                listener.onAuthenticationError(errorCode, errString);
                listener.onFail(false, errString == null ? "指纹识别出错" : errString.toString());
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (signal.isCanceled()) {
                    return;
                }
                listener.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal.isCanceled()) {
                    return;
                }
                done(signal);
                listener.onSuccess(result);
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) {
                    return;
                }
                // A finger that does not match does not end the attempt; the sensor keeps
                // listening, so the fields stay set.
                listener.onFail(true, "指纹不匹配");
            }
        };
        listener.onStartListening();
        try {
            manager.authenticate(null, signal, 0, callback, null);
        } catch (RuntimeException e) {
            // If authenticate throws, the attempt is cleared and reported as an error, after
            // onStartListening has already been sent.
            done(signal);
            listener.onFail(false, e.getMessage() == null ? "指纹识别出错" : e.getMessage());
        }
    }

    /** Ends the authentication in progress, if any, with onStopListening. */
    public void cancelListening() {
        cancelSignal();
    }

    private void done(CancellationSignal signal) {
        // This guard stops a late end from an older attempt from clearing the state of a newer
        // one.
        if (cancel == signal) {
            cancel = null;
            listening = null;
        }
    }

    private void cancelSignal() {
        if (cancel != null) {
            // The listener is saved before the fields are cleared, so the cancelled attempt's own
            // listener is told; a listener that starts again inside onStopListening finds no
            // attempt running.
            FingerListener listener = listening;
            cancel.cancel();
            cancel = null;
            listening = null;
            listener.onStopListening();
        }
    }
}

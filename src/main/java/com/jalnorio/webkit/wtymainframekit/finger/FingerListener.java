package com.jalnorio.webkit.wtymainframekit.finger;

import android.hardware.fingerprint.FingerprintManager;

/** What JsFingerUtils.startListening reports, on the main thread. */
public interface FingerListener {
    void onStartListening();

    /** After cancelListening. */
    void onStopListening();

    void onSuccess(FingerprintManager.AuthenticationResult result);

    /** isNormal: true for a finger that did not match; false for an error, with its message. */
    void onFail(boolean isNormal, String info);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);
}

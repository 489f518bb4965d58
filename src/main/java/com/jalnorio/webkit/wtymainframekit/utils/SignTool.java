package com.jalnorio.webkit.wtymainframekit.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The signing check: the app's signing certificate must match the configured fingerprint, else the
 * activity is finished. The value is hex (colons optional, any case): 32 digits MD5, 40 SHA-1, 64 SHA-256.
 * An empty or unreadable value never matches.
 */
public class SignTool {

    public static void CheckSign(Activity activity, String expected) {
        if (activity == null) {
            return;
        }
        if (!matches(activity, expected)) {
            LogUtil.e("SignTool", "signature check failed");
            Toast.makeText(activity, "签名校验失败", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    private static boolean matches(Activity activity, String expected) {
        String want = expected == null ? "" : expected.replaceAll("[:\\s]", "").toLowerCase(Locale.US);
        String algorithm = want.length() == 32 ? "MD5" : want.length() == 40 ? "SHA-1"
                : want.length() == 64 ? "SHA-256" : null;
        if (algorithm == null || !want.matches("[0-9a-f]+")) {
            return false;
        }
        try {
            for (Signature signature : signatures(activity)) {
                byte[] digest = MessageDigest.getInstance(algorithm).digest(signature.toByteArray());
                if (want.equals(hex(digest))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("SignTool", "cannot read the signature: " + e);
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(Activity activity) throws PackageManager.NameNotFoundException {
        PackageManager pm = activity.getPackageManager();
        String name = activity.getPackageName();
        Signature[] result = null;
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(name, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo != null) {
                result = info.signingInfo.getApkContentsSigners();
            }
        } else {
            result = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES).signatures;
        }
        return result == null ? new Signature[0] : result;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}

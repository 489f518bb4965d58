package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.SharedPreferencesUtil;

/**
 * The "continue on mobile data?" prompt. "继续" stores CONTINUE_SWITCH = 2, after which the
 * callers and MCDownloadTask.startTask let downloads run off Wi-Fi; "取消" changes nothing.
 */
public class DialogManager {

    private static DialogManager instance;
    private Context context;

    private DialogManager(Context context) {
        this.context = context;
    }

    /** The context is replaced on every call, since the dialog needs the current screen. */
    public static synchronized DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public void showDownloadDialog() {
        final Context ctx = context;
        new AlertDialog.Builder(ctx)
                .setMessage("当前为移动网络，是否继续下载？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesUtil.saveIntData(ctx, ConstantConfig.CONTINUE_SWITCH, 2);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

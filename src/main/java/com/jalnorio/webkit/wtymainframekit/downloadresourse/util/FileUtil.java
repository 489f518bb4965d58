package com.jalnorio.webkit.wtymainframekit.downloadresourse.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** File sizes, free space and paths for the downloads. */
public class FileUtil {
    /** Below this many free bytes on external storage no download is started. */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    /** A size for display: "0B" for 0 (or less), else B, KB, MB or GB with at most two decimals. */
    public static String FormetFileSizeSmall(long size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Whether external storage has room for downloads (at least 100 MB usable). */
    public static boolean isAvaiableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SPACE;
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Opens the local file of this engine task with an app that views its type; nothing when the
     * task or its file is missing. A content Uri is used if the app declares a FileProvider
     * "<package>.fileprovider", since Android 7 refuses file:// in intents.
     */
    public static void resPreview(Context context, String taskId) {
        DownloadService service = MCDownloadHelper.getInstance();
        String path = service == null ? null : service.getHttpFilePath(service.getDownloadTaskById(taskId));
        if (context == null || path == null || !new File(path).isFile()) {
            return;
        }
        File file = new File(path);
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No viewer for the type, or file:// refused.
        }
    }

    /** The external storage root; ConstantConfig appends "/Android/data/&lt;package&gt;/files". */
    public static String getDownloadSDcardPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

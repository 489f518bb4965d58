package com.jalnorio.webkit.wtymainframekit.downloadresourse.util;

import android.content.Context;
import android.os.Environment;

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

    /** The external storage root; ConstantConfig appends "/Android/data/&lt;package&gt;/files". */
    public static String getDownloadSDcardPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

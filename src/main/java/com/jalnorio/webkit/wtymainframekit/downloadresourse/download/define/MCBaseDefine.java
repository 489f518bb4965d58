package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The kinds and states of downloads, as stored in downloadinfo (type, download_status). */
public class MCBaseDefine {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "json", "flv", "m3u8", "mov", "avi", "mkv", "wmv");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "m4a", "amr", "ogg", "wma", "flac");

    public enum MCDownloadNodeType {
        MC_SFP_TYPE("sfp"),
        MC_VIDEO_TYPE("video"),
        MC_AUDIO_TYPE("audio"),
        MC_DOC_TYPE("doc"),
        MC_SCORM_TYPE("scorm"),
        /** Only a query filter: SFP, video and SCORM rows together. */
        MC_SFP_AND_VIDEO_TYPE("sfp_and_video");

        private final String value;

        MCDownloadNodeType(String value) {
            this.value = value;
        }

        /** The text kept in the type column. */
        public String value() {
            return value;
        }

        /** The type stored as this text; a plain file (MC_DOC_TYPE) for null or unknown text. */
        public static MCDownloadNodeType initWithString(String text) {
            for (MCDownloadNodeType type : values()) {
                if (type.value.equals(text)) {
                    return type;
                }
            }
            return MC_DOC_TYPE;
        }
    }

    public enum MCDownloadStatus {
        MC_DOWNLOADING(0),
        MC_DOWNLOAD_WAITING(1),
        MC_DOWNLOAD_PAUSE(2),
        MC_DOWNLOADED(3);

        private final int code;

        MCDownloadStatus(int code) {
            this.code = code;
        }

        /** The download_status value of the state: downloading 0, waiting 1, paused 2, downloaded 3. */
        public static int initWithType(MCDownloadStatus status) {
            return status.code;
        }
    }

    /**
     * The kind of a resource: SFP when it has resource addresses or the type "threeVideo", else
     * by the extension of resourceURL, else by the type word (video, audio, scorm), else a file.
     */
    public static MCDownloadNodeType setType(ResDownloadBean bean) {
        if (bean == null) {
            return MCDownloadNodeType.MC_DOC_TYPE;
        }
        if ((bean.getResourceAddress() != null && !bean.getResourceAddress().isEmpty()) || "threeVideo".equals(bean.getType())) {
            return MCDownloadNodeType.MC_SFP_TYPE;
        }
        String url = bean.getResourceURL() == null ? "" : bean.getResourceURL().toLowerCase(Locale.US);
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        String extension = url.substring(url.lastIndexOf('.') + 1);
        String type = bean.getType() == null ? "" : bean.getType().toLowerCase(Locale.US);
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return MCDownloadNodeType.MC_VIDEO_TYPE;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return MCDownloadNodeType.MC_AUDIO_TYPE;
        }
        return type.equals("video") || type.equals("audio") || type.equals("scorm")
                ? MCDownloadNodeType.initWithString(type) : MCDownloadNodeType.MC_DOC_TYPE;
    }
}

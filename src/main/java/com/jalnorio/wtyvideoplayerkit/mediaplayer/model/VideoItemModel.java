/*
 * Gson-mapped holders for a video's addresses: VideoItemModel carries the per-quality m3u8
 * streams, and the nested ResourceAddressBean carries a cloud location plus two URLs. Gson matches
 * fields by name, so each field name must equal its JSON key exactly, and a key missing from the
 * JSON leaves its getter returning null.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer.model;

/** A video item's addresses, as the page gives them (read with Gson; field names are the JSON keys). */
public class VideoItemModel {

    private M3U8Info m3u8Info;

    public M3U8Info getM3U8Info() {
        return m3u8Info;
    }

    public void setM3U8Info(M3U8Info m3u8Info) {
        this.m3u8Info = m3u8Info;
    }

    /** The m3u8 streams by quality: {"LD": ..., "HD": ..., "SD": ...}. */
    public static class M3U8Info {
        /**
         * These upper-case names are the JSON keys themselves; renaming one stops Gson from
         * filling it, as no other key mapping is given.
         */
        private String LD;
        private String HD;
        private String SD;

        public String getLD() {
            return LD;
        }

        public String getHD() {
            return HD;
        }

        public String getSD() {
            return SD;
        }
    }

    /** A page's "resourceAddress": {"couldAddress": {...}, "videoURL": ..., "screenURL": ...}. */
    public static class ResourceAddressBean {
        /**
         * Spelled as the JSON key "couldAddress"; changing the spelling would leave the field null
         * after parsing.
         */
        private CouldAddressBean couldAddress;
        private String videoURL;
        private String screenURL;

        public CouldAddressBean getCouldAddress() {
            return couldAddress;
        }

        public String getVideoURL() {
            return videoURL;
        }

        public String getScreenURL() {
            return screenURL;
        }

        /**
         * Filled only by Gson, as it has no setters; every getter returns null for a key the JSON
         * lacks.
         */
        public static class CouldAddressBean {
            private String cloudPath;
            private String cloudSiteCode;
            private String cloudUserName;
            private String dirId;
            private String metaId;

            public String getCloudPath() {
                return cloudPath;
            }

            public String getCloudSiteCode() {
                return cloudSiteCode;
            }

            public String getCloudUserName() {
                return cloudUserName;
            }

            public String getDirId() {
                return dirId;
            }

            public String getMetaId() {
                return metaId;
            }
        }
    }
}

/*
 * Holds one downloadable resource as plain mutable fields with getters and setters, nested three
 * deep: the resource, its SFP resource addresses, and the cloud location of each address.
 * MCBaseDefine.setType reads resourceAddress, type and resourceURL to choose the download kind. No
 * setter checks or copies its value, so unset fields stay null and currentCheck starts at 0.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import java.util.List;

/**
 * A resource to download, passed around as JSON (the field names are the keys): one file
 * (resourceURL) or an SFP courseware with one entry per resource address.
 */
public class ResDownloadBean {
    private String id;
    private String title;
    /**
     * MCBaseDefine.setType reads this in two places. "threeVideo" marks the resource as SFP.
     * Otherwise, when the URL extension is not a known one, "video", "audio" or "scorm" in any
     * letter case picks that kind, and any other word picks a plain file.
     */
    private String type;
    private String resourceURL;
    private String imageURL;
    private String courseID;
    /** The index in resourceAddress of the address being saved. */
    private int currentCheck;
    /**
     * A non-empty list makes the resource SFP in MCBaseDefine.setType whatever the URL says. A
     * null list and an empty list both count as no addresses.
     */
    private List<ResourceAddressBean> resourceAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public int getCurrentCheck() {
        return currentCheck;
    }

    /**
     * The value is stored without a check against the size of resourceAddress, so a caller that
     * indexes the list with it has to keep it in range.
     */
    public void setCurrentCheck(int currentCheck) {
        this.currentCheck = currentCheck;
    }

    public List<ResourceAddressBean> getResourceAddress() {
        return resourceAddress;
    }

    /**
     * The given list itself is kept, not a copy, so later changes to that list show through
     * getResourceAddress.
     */
    public void setResourceAddress(List<ResourceAddressBean> resourceAddress) {
        this.resourceAddress = resourceAddress;
    }

    /** One address of an SFP courseware. origin "3" means the page builds the media URLs itself. */
    public static class ResourceAddressBean {
        private String id;
        private String subtitleURL;
        private String title;
        private String type;
        private String origin;
        private CouldAddressBean couldAddress;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSubtitleURL() {
            return subtitleURL;
        }

        public void setSubtitleURL(String subtitleURL) {
            this.subtitleURL = subtitleURL;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public CouldAddressBean getCouldAddress() {
            return couldAddress;
        }

        public void setCouldAddress(CouldAddressBean couldAddress) {
            this.couldAddress = couldAddress;
        }

        /** Where the courseware sits in the cloud store (dirId and metaId only for the Ali store). */
        public static class CouldAddressBean {
            private String cloudPath;
            private String cloudSiteCode;
            private String cloudUserName;
            private String dirId;
            private String metaId;

            public String getCloudPath() {
                return cloudPath;
            }

            public void setCloudPath(String cloudPath) {
                this.cloudPath = cloudPath;
            }

            public String getCloudSiteCode() {
                return cloudSiteCode;
            }

            public void setCloudSiteCode(String cloudSiteCode) {
                this.cloudSiteCode = cloudSiteCode;
            }

            public String getCloudUserName() {
                return cloudUserName;
            }

            public void setCloudUserName(String cloudUserName) {
                this.cloudUserName = cloudUserName;
            }

            public String getDirId() {
                return dirId;
            }

            public void setDirId(String dirId) {
                this.dirId = dirId;
            }

            public String getMetaId() {
                return metaId;
            }

            public void setMetaId(String metaId) {
                this.metaId = metaId;
            }
        }
    }
}

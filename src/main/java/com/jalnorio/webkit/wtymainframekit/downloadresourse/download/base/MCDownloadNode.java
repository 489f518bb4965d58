/*
 * Base of the download items: subclasses do the downloading, local delete, size saving and
 * cancelling, while this class keeps the shared fields and derives progress and completion from
 * fileSize and downloadSize only.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

/** A downloadable item, one per sectionId: its kind, file and sizes. Nodes are equal by sectionId. */
public abstract class MCDownloadNode {
    /**
     * These five fields are public and may be written directly, bypassing the setters.
     */
    public MCBaseDefine.MCDownloadNodeType nodeType;
    public String filename;
    public String downloadUrl;
    public long fileSize;
    public boolean isDownloading;
    private String sectionId;
    private String sectionName;
    private long downloadSize;

    /**
     * The four abstract operations are left to each subclass; this class calls none of them.
     */
    public abstract long download(MCDownloadTask task) throws Exception;

    public abstract void deleteFileFromLocal();

    public abstract void updateDownloadSizeInDB();

    public abstract void cancel();

    public MCBaseDefine.MCDownloadNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(MCBaseDefine.MCDownloadNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /** 0..100; 0 while the size is unknown. */
    public int getDownloadProgress() {
        // Integer percent capped at 100, e.g. 30 of 120 bytes gives 25, and 130 of 120 gives 108,
        // capped to 100.
        return fileSize <= 0 ? 0 : (int) Math.min(100, downloadSize * 100 / fileSize);
    }

    /** Whether the whole file is here, judged by the sizes alone (the lists load no status). */
    public boolean isDownloadOver() {
        // An unknown size of 0 or less is never finished.
        return fileSize > 0 && downloadSize >= fileSize;
    }

    @Override
    public boolean equals(Object o) {
        // A node without a sectionId equals only itself.
        return this == o || (o instanceof MCDownloadNode && sectionId != null
                && sectionId.equals(((MCDownloadNode) o).sectionId));
    }

    @Override
    public int hashCode() {
        // Matches equals: with a null sectionId the identity hash is used; since the hash follows
        // sectionId, set it before putting a node in a hash-based collection.
        return sectionId == null ? System.identityHashCode(this) : sectionId.hashCode();
    }
}

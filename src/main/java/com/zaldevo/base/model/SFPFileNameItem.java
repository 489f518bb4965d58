package com.zaldevo.base.model;

/** A file of a downloaded three-screen section, as listed by the offline player. */
public class SFPFileNameItem {
    private String file_name;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}

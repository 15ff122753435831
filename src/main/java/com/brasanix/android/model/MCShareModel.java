/*
 * Holds one share as plain mutable fields: a title and content text, an int type code, picture,
 * link, skip and download urls, and a map of extra parameters. In this class, type, the skip url,
 * the download url and params have setters only; the other fields can also be read back.
 */
package com.brasanix.android.model;

import java.util.Map;

/**
 * What to share: title, text, picture and links.
 */
public class MCShareModel {

    private String title;
    private String content;
    private int type;
    private String picUrl;
    private String linkUrl;
    private String skipUrl;
    private String downloadUrl;
    /**
     * The map reference is stored as passed, so later changes the caller makes to that map show
     * through here.
     */
    private Map<String, String> params;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}

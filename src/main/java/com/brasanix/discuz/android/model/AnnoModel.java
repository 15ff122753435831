/*
 * Parses an announcement from the same JSON object as a topic. The TopicModel constructor reads
 * the shared topic fields first; then the announcement id, author and start date are read on top.
 */
package com.brasanix.discuz.android.model;

import org.json.JSONObject;

/**
 * A board announcement; it is listed among the topics.
 */
public class AnnoModel extends TopicModel {

    private static final long serialVersionUID = 1L;

    private long annoId;
    private String author;
    private long annoStartDate;

    public AnnoModel(JSONObject json) {
        super(json);
        annoId = json.optLong("annoId");
        author = json.optString("author");
        // -1 marks a missing start date, while a missing annoId reads as 0.
        annoStartDate = json.optLong("annoStartDate", -1);
    }

    public long getAnnoId() {
        return annoId;
    }

    public String getAuthor() {
        return author;
    }

    public long getAnnoStartDate() {
        return annoStartDate;
    }
}

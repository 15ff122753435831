/*
 * A mutable bean holding the id and display name of the other party in a private conversation;
 * both start as 0 and null and are filled only through the setters.
 */
package com.brasanix.discuz.android.model;

/**
 * The other user of a private conversation.
 */
public class MsgUserListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long toUserId;
    private String toUserName;

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}

package com.brasanix.discuz.android.model;

/**
 * Who may read a post; a reply sends it along unchanged.
 */
public class PermissionModel extends BaseModel {

    /**
     * It has no fields, so every instance serializes the same.
     */
    private static final long serialVersionUID = 1L;
}

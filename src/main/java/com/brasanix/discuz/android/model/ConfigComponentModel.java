package com.brasanix.discuz.android.model;

/**
 * A component of a custom module page; the topic detail fragments only declare a field of it.
 */
public class ConfigComponentModel extends BaseModel {

    private static final long serialVersionUID = 1L;
}

package com.brasanix.discuz.android.model;

import java.io.Serializable;

/**
 * Base of the data models; models are passed in bundles and intents.
 */
public class BaseModel implements Serializable {

    /**
     * Every model has to be Serializable, and so do its fields, to travel in bundles and intents.
     */
    private static final long serialVersionUID = 1L;
}

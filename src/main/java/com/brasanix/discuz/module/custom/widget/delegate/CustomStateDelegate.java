package com.brasanix.discuz.module.custom.widget.delegate;

/**
 * A view that follows its screen's resume and pause.
 */
public interface CustomStateDelegate {

    /**
     * Called when the screen resumes.
     */
    void onResume();

    /**
     * Called when the screen pauses.
     */
    void onPause();
}

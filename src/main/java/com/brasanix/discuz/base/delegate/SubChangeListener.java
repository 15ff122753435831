package com.brasanix.discuz.base.delegate;

/**
 * A page of MainActivity's pager that is told when it becomes the current page or stops being it.
 */
public interface SubChangeListener {

    /**
     * Called with true when the page becomes current and false when it stops being current.
     */
    void onSelected(boolean isSelected);
}

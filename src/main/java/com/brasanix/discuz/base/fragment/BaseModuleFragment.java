package com.brasanix.discuz.base.fragment;

import android.view.View;

/**
 * Base of the pages that build their views from a module's own configuration (the custom page).
 */
public abstract class BaseModuleFragment extends BaseFragment {

    /**
     * The page builds all of its views itself; subclasses call this first.
     */
    @Override
    protected void initViews(View rootView) {
    }
}

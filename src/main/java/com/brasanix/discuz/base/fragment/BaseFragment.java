/*
 * Gives module screens common state and a fixed set of hooks. onCreate fills the shared fields
 * from the activity, the application's settings and the moduleModel argument, then calls
 * initDatas; onCreateView inflates the layout named by getRootLayoutName and runs the view hooks.
 * Only fragments with a moduleModel schedule loadDataByNet and set the activity title, and
 * loadDataByNet does nothing unless a subclass overrides it.
 */
package com.brasanix.discuz.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.discuz.android.model.SettingModel;
import com.brasanix.discuz.application.DiscuzApplication;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.PhoneUtil;

/**
 * Base of the module screens. The view is built in this order: initDatas, initSaveInstanceState
 * (only with a saved bundle), initViews, initActions, firstCreate (only the first time), then
 * componentDealTopbar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Holds the simple name of the concrete subclass, not of BaseFragment.
     */
    protected String TAG = getClass().getSimpleName();
    protected Activity activity;
    protected MCResource resource;
    protected LayoutInflater inflater;
    protected ConfigModuleModel moduleModel;
    protected SettingModel settingModel;
    protected SharedPreferencesDB sharedPreferencesDB;
    /**
     * Created with the fragment, so posted tasks run on the thread that constructed it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Kept in the fragment instance rather than in its view, so a view rebuilt for the same
     * fragment does not run firstCreate again.
     */
    private boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        resource = MCResource.getInstance(activity);
        // Uses the application context, so the preferences object does not hold the activity.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(activity.getApplicationContext());
        // Requires the activity's application to be DiscuzApplication; any other class throws
        // ClassCastException.
        settingModel = ((DiscuzApplication) activity.getApplication()).getSettingModel();
        if (getArguments() != null) {
            // Set only when arguments exist; without them moduleModel stays null and neither the
            // network load nor the title is done.
            moduleModel = (ConfigModuleModel) getArguments().getSerializable("moduleModel");
        }
        // Runs before any view exists, so subclasses can't reach views here.
        initDatas(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with attachToRoot false, because the container attaches the returned view
        // itself.
        View rootView = inflater.inflate(resource.getLayoutId(getRootLayoutName()), container, false);
        if (savedInstanceState != null) {
            // Runs before initViews, so restored values are ready when the views are built.
            initSaveInstanceState(savedInstanceState);
        }
        initViews(rootView);
        initActions(rootView);
        if (!isCreated) {
            isCreated = true;
            firstCreate();
        }
        // Runs on every view creation, so the title is set again whenever the page's view is
        // rebuilt.
        componentDealTopbar();
        return rootView;
    }

    protected abstract String getRootLayoutName();

    protected void initDatas(Bundle savedInstanceState) {
    }

    protected void initSaveInstanceState(Bundle savedInstanceState) {
    }

    protected abstract void initViews(View rootView);

    protected abstract void initActions(View rootView);

    /**
     * A module page shows its local copy first and loads from the network one second later.
     */
    protected void firstCreate() {
        if (moduleModel != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone within that second; the load is then skipped, not
                    // retried.
                    if (getView() != null) {
                        loadDataByNet();
                    }
                }
            }, 1000L);
        }
    }

    protected void componentDealTopbar() {
        if (moduleModel != null) {
            // Subclasses may return their own settings from createTopSettingModel, but the module
            // title always replaces any title they set.
            TopSettingModel topSettingModel = createTopSettingModel();
            topSettingModel.title = moduleModel.getTitle();
            dealTopBar(topSettingModel);
        }
    }

    public void loadDataByNet() {
    }

    protected TopSettingModel createTopSettingModel() {
        return new TopSettingModel();
    }

    /**
     * The action bar shows the title of the page that is in view.
     */
    protected void dealTopBar(TopSettingModel topSettingModel) {
        // Only the page visible to the user sets the title, so pager pages built off screen don't
        // take it; a null title leaves it unchanged.
        if (getUserVisibleHint() && topSettingModel.title != null) {
            activity.setTitle(topSettingModel.title);
        }
    }

    protected View findViewByName(View rootView, String name) {
        return rootView.findViewById(resource.getViewId(name));
    }

    protected Bundle getBundle() {
        return getArguments();
    }

    protected void hideSoftKeyboard() {
        View view = activity.getCurrentFocus();
        // There is nothing to hide when no view has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected int dip2px(int dip) {
        return PhoneUtil.dip2px(activity, dip);
    }
}

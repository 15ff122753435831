/*
 * Builds a vertical stack of configured component views inside a pull-to-refresh scroll view and
 * keeps that stack in step with the server. When the app reports isPayed, setData runs a
 * ModuleTask with true, fills componentModels and adds every view at once. A MSG_GETDATA_BY_NET
 * message one second later runs the same task with false and rebuilds the stack only if the result
 * reports a data change. Network rebuilds add their views through queued MSG_ADD_ITEM messages on
 * mHandler. componentModels is saved under "tempList" and turned back into views after a restore,
 * and resume and stop are passed on to child views that implement CustomStateDelegate.
 */
package com.brasanix.discuz.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.ConfigComponentModel;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.discuz.application.DiscuzApplication;
import com.brasanix.discuz.base.task.BaseRequestCallback;
import com.brasanix.discuz.base.task.ModuleTask;
import com.brasanix.discuz.module.custom.widget.delegate.CustomStateDelegate;
import com.brasanix.discuz.module.custom.widget.layout.CustomLayoutOutSide;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshScrollView;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomPageFragment2 extends BaseModuleFragment {

	private LinearLayout containerBox;
	private PullToRefreshScrollView scrollView;
	/**
	 * Source list for the views now shown; it is also the list written to and read from the saved
	 * state.
	 */
	private ArrayList<ConfigComponentModel> componentModels;

	private static final int MSG_ADD_ITEM = 0x01;
	private static final int MSG_GETDATA_BY_NET = 0x02;

	/**
	 * Delay given to each queued item message; createAllView resets it to 0 and nothing in this
	 * class raises it, so all item messages share one delay and run in index order.
	 */
	private int timeDelayed = 0;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment; both message kinds are routed here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_ADD_ITEM) {
				addItem((ConfigComponentModel) msg.obj, msg.arg1);
			} else if (msg.what == MSG_GETDATA_BY_NET) {
				// Second request for the same module id, started after setData or by a pull; it
				// passes false where setData passes true.
				new ModuleTask(getActivity(), false, moduleModel.getId(), new BaseRequestCallback<BaseResultModel<ConfigModuleModel>>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(BaseResultModel<ConfigModuleModel> modelResult) {
						// A null activity means the fragment is no longer attached, so the result
						// is dropped without touching any view.
						if (getActivity() != null) {
							scrollView.onRefreshComplete();
							// A non-zero rs with a non-empty component list counts as success;
							// anything else ends the bottom refresh with FAILED and keeps the
							// current views.
							if (modelResult.getRs() != 0 && modelResult.getData() != null && !ListUtils.isEmpty(modelResult.getData().getComponentList())) {
								// An unchanged answer keeps the views already shown but still ends
								// the bottom refresh with END.
								if (modelResult.isDataChange()) {
									// The list is replaced rather than appended so that it matches
									// the rebuilt views and the state that onSaveInstanceState
									// saves.
									componentModels.clear();
									componentModels.addAll(modelResult.getData().getComponentList());
									createAllView(componentModels, false);
								}
								scrollView.onBottomRefreshComplete(PullToRefreshBase.END);
							} else {
								scrollView.onBottomRefreshComplete(PullToRefreshBase.FAILED);
							}
						}
					}
				}).execute();

			}

		}

	};

	@Override
	protected String getRootLayoutName() {
		return "base_custom_fragment2";
	}

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the list stored by onSaveInstanceState; initViews then rebuilds views
			// from it without a request.
			componentModels = (ArrayList<ConfigComponentModel>) savedInstanceState.getSerializable("tempList");
		} else {
			componentModels = new ArrayList<ConfigComponentModel>();
		}

	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		scrollView = (PullToRefreshScrollView) findViewByName(rootView, "scroll_view");

		// Holds one child per component; createAllView empties it and dealAllItem walks its
		// children.
		containerBox = new LinearLayout(activity);
		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		containerBox.setOrientation(LinearLayout.VERTICAL);
		containerBox.setLayoutParams(rootLp);

		scrollView.addContentView(containerBox);
		scrollView.onBottomRefreshComplete(PullToRefreshBase.END);

		// After a restore the saved components come back through queued item messages (isLocal
		// false), so no delayed network request is scheduled from here.
		if (!ListUtils.isEmpty(componentModels)) {
			createAllView(componentModels, false);
		}
		if (scrollView.getFooterlayout() != null) {
			scrollView.getFooterlayout().setVisibility(View.GONE);
		}

	}

	@Override
	protected void initActions(View rootView) {
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reaches the network only when isPayed is true; otherwise both refresh
				// indicators are closed at once so the pull does not stay open.
				if (DiscuzApplication._instance.isPayed()) {
					mHandler.sendEmptyMessage(MSG_GETDATA_BY_NET);
				} else {
					scrollView.onRefreshComplete();
					scrollView.onBottomRefreshComplete(PullToRefreshBase.END);
				}

			}
		});

		// The first load starts only when isPayed is true; otherwise the page shows only what was
		// restored.
		if (DiscuzApplication._instance.isPayed()) {
			setData();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		dealAllItem(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Children are paused on stop rather than in onPause, and onResume resumes them again.
		dealAllItem(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempList", componentModels);
	}

	/**
	 * Does nothing when moduleModel is null. It empties componentModels before the request, so a
	 * failed answer leaves the list empty. Both branches end in one MSG_GETDATA_BY_NET a second
	 * later, either through createAllView or directly.
	 */
	private void setData() {
		if (moduleModel != null) {
			componentModels.clear();
			new ModuleTask(getActivity(), true, moduleModel.getId(), new BaseRequestCallback<BaseResultModel<ConfigModuleModel>>() {
				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(BaseResultModel<ConfigModuleModel> modelResult) {
					if (getActivity() != null) {
						if (modelResult.getRs() != 0 && modelResult.getData() != null && !ListUtils.isEmpty(modelResult.getData().getComponentList())) {
							// Kept as the saved list too, as an unchanged network answer rebuilds nothing.
							componentModels.addAll(modelResult.getData().getComponentList());
							createAllView(modelResult.getData().getComponentList(), true);
						} else {
							// Even with no usable data, the network request is still tried after
							// 1000 ms.
							mHandler.sendEmptyMessageDelayed(MSG_GETDATA_BY_NET, 1000);
						}
					}
				}
			}).execute();

		}
	}

	/**
	 * An empty list returns at once and leaves the old views in place. With isLocal true every
	 * view is added now and a network check is scheduled 1000 ms later; with false each view is
	 * added by its own queued message.
	 */
	private void createAllView(List<ConfigComponentModel> componentModels, boolean isLocal) {
		if (!ListUtils.isEmpty(componentModels)) {
			// Drops item messages still queued from an earlier build, so two builds never mix
			// their views in the container.
			mHandler.removeMessages(MSG_ADD_ITEM);
			// Existing children get onPause before they are removed.
			dealAllItem(false);
			containerBox.removeAllViews();
			timeDelayed = 0;
			int itemCount = componentModels.size();
			for (int i = 0; i < itemCount; i++) {
				ConfigComponentModel componentModel = componentModels.get(i);
				if (!isLocal) {
					Message msg = new Message();
					msg.what = MSG_ADD_ITEM;
					msg.arg1 = i;
					msg.obj = componentModel;
					mHandler.sendMessageDelayed(msg, timeDelayed);
				} else {
					addItem(componentModel, i);
				}
			}

			if (isLocal) {
				mHandler.sendEmptyMessageDelayed(MSG_GETDATA_BY_NET, 1000);
			}

		}

	}

	/**
	 * Calls onResume or onPause on each container child that implements CustomStateDelegate and
	 * skips the other children.
	 */
	private void dealAllItem(boolean isResume) {
		int count = containerBox.getChildCount();
		for (int i = 0; i < count; i++) {
			if (containerBox.getChildAt(i) instanceof CustomStateDelegate) {
				if (isResume) {
					((CustomStateDelegate) containerBox.getChildAt(i)).onResume();
				} else {
					((CustomStateDelegate) containerBox.getChildAt(i)).onPause();
				}
			}
		}
	}

	/**
	 * Each item gets a 10 dp bottom margin, and the first item also gets a 5 dp top margin; for
	 * example position 0 has 5 dp above and 10 dp below, while position 3 has only 10 dp below.
	 */
	private void addItem(ConfigComponentModel component, int position) {
		CustomLayoutOutSide item = new CustomLayoutOutSide(activity);
		LinearLayout.LayoutParams contentLps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		contentLps.bottomMargin = PhoneUtil.dip2px(activity, 10);
		if (position == 0) {
			contentLps.topMargin = PhoneUtil.dip2px(activity, 5);
		}
		item.initViews(component);
		containerBox.addView(item, contentLps);
	}

}

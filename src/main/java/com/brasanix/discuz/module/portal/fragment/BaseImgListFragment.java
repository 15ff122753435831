/*
 * Shows topics as a two-column pull-to-refresh waterfall of image tiles, with paging, likes and
 * navigation to detail screens. A subclass supplies the data by overriding getTopicList, which
 * returns null here. firstCreate sets isLocal and starts a refresh; GetDataTask then resets page
 * to 1 and replaces fallList, while a bottom pull raises page and GetMoreTask appends the next
 * page. Tiles are built by the load-item listener, which reads fallList by each tile's position,
 * and their pictures load only once a tile is visible. fallList is saved and restored under
 * "tempList" so that restored tiles can still find their models.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.activity.utils.MCTouchUtil;
import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.db.SettingSharePreference;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.base.helper.LoginHelper;
import com.brasanix.discuz.base.task.BaseRequestCallback;
import com.brasanix.discuz.base.task.SupportAsyncTask;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshWaterFallNew;
import com.brasanix.lowest.base.model.BaseFallWallModel;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.StringUtil;
import com.brasanix.lowest.base.utils.ToastUtils;
import com.brasanix.lowest.module.ad.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的图片列表模块
 */
public class BaseImgListFragment extends BaseFragment {

	protected PullToRefreshWaterFallNew pullRefreshView;

	/**
	 * Models of all drawn tiles, in drawing order; a tile's position indexes straight into this
	 * list, so the list must change together with onDrawWaterFall.
	 */
	protected ArrayList<TopicModel> fallList = new ArrayList<TopicModel>();
	protected PostsService postsService;
	/**
	 * Read by a subclass's getTopicList; it is true only for the load started by firstCreate, and
	 * each pull refresh sets it back to false.
	 */
	protected boolean isLocal = false;

	protected boolean showPic = true;

	/**
	 * Page that the next request asks for; GetDataTask resets it to 1, a bottom pull raises it
	 * first, and a failed GetMoreTask lowers it again.
	 */
	protected int page = 1;
	protected int pageSize = 30;

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		postsService = new PostsServiceImpl(activity);
	}

	@Override
	protected String getRootLayoutName() {
		return "topic_list_img_fragment";
	}

	@Override
	protected void initSaveInstanceState(Bundle savedInstanceState) {
		super.initSaveInstanceState(savedInstanceState);
		// Puts back the list saved under the same key in onSaveInstanceState.
		fallList = (ArrayList<TopicModel>) savedInstanceState.getSerializable("tempList");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempList", fallList);
		if (pullRefreshView != null) {
			// Stores the scroll offset as well, and skips it when no view was made.
			outState.putInt("tempParam", pullRefreshView.getRefreshableView().getScrollY());
		}
	}

	@Override
	protected void initViews(View rootView) {
		pullRefreshView = (PullToRefreshWaterFallNew) findViewByName(rootView, "pull_refresh_view");
		// Sets two columns with a spacing of 2 before initView builds the view; the bottom state
		// starts at END until a load reports more pages.
		pullRefreshView.setColumnCount(2);
		pullRefreshView.setColumnSpace(2);
		pullRefreshView.initView(activity);
		pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.END);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		pullRefreshView.onDestroyView();
	}

	private void checkPicModel() {
		AlertDialog.Builder picTipDialog = new AlertDialog.Builder(activity)
				.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(resource.getStringId("mc_forum_warn_pic_list_title"));
		picTipDialog.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showPic = true;
			}
		});
		picTipDialog.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showPic = false;
			}
		}).create();

		if (!new SettingSharePreference(activity).isPicAvailable()) {
			showPic = false;
			picTipDialog.show();
		} else {
			showPic = true;
		}
	}

	@Override
	protected void initActions(View rootView) {

		pullRefreshView.setOnLoadItemListener(new PullToRefreshWaterFallNew.OnLoadItemListener() {
			@Override
			public View createItemView(BaseFallWallModel tag) {
				// The Holder set as the tag lets setItemData find the image views later without
				// searching again.
				View view = inflater.inflate(resource.getLayoutId("topic_list_img_item"), null);
				final Holder holder = new Holder();
				holder.imageView = (ImageView) view.findViewById(resource.getViewId("mc_forum_photo_img"));
				holder.titleTextView = (TextView) view.findViewById(resource.getViewId("mc_forum_title"));
				holder.timeText = (TextView) view.findViewById(resource.getViewId("mc_forum_time_text"));
				holder.commentText = (TextView) view.findViewById(resource.getViewId("mc_forum_comment_text"));
				holder.iconImg = (ImageView) view.findViewById(resource.getViewId("mc_forum_icon_img"));
				holder.supportImg = (ImageView) view.findViewById(resource.getViewId("mc_forum_support_img"));
				view.setTag(holder);

				// Looks up the model by the tile's position, which works only when fallList
				// already holds an item at that index.
				final TopicModel model = fallList.get(tag.getPosition());

				// Counts above 999 show "999+", while counts up to 999 show in full.
				if (model.getReplies() > 999) {
					holder.commentText.setText("999+");
				} else {
					holder.commentText.setText(model.getReplies() + "");
				}

				holder.titleTextView.setText(model.getTitle());
				holder.timeText.setText(DateUtil.getFormatTimeExceptHourAndSecond(model.getLastReplyDate()));

				// Only the URL is stored as a tag here; setItemData fetches the picture once the
				// tile is visible.
				String imgUrl = AsyncTaskLoaderImage.formatUrl(model.getPicPath(), "brasanixSmallPreview");
				holder.imageView.setTag(imgUrl);

				holder.supportImg.setBackgroundResource(resource.getDrawableId("mc_forum_ico50_n"));
				MCTouchUtil.createTouchDelegate(holder.supportImg, 15);
				holder.supportImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The animation and the like request happen only when doInterceptor
						// returns true.
						if (LoginHelper.doInterceptor(activity, null, null)) {
							holder.supportImg.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), resource
									.getAnimId("dianzan_anim")));
							// Sends a like for this topic id with the type "topic".
							SupportAsyncTask supportAsyncTask = new SupportAsyncTask(activity, model.getTopicId(), 0, "topic",
									new BaseRequestCallback<BaseResultModel<Object>>() {
										@Override
										public void onPreExecute() {
										}

										@Override
										public void onPostExecute(BaseResultModel<Object> result) {
											// Only rs 0 counts as failure; the server's errorInfo
											// is shown when it has text, otherwise a fixed failure
											// string. A success shows nothing.
											if (result.getRs() == 0) {
												if (!StringUtil.isEmpty(result.getErrorInfo())) {
													ToastUtils.toast(activity.getApplicationContext(), result.getErrorInfo(),
															Toast.LENGTH_SHORT);
												} else {
													ToastUtils.toastByResName(activity.getApplicationContext(),
															"mc_forum_posts_praise_fail");
												}
											}
										}
									});
							supportAsyncTask.execute();
						}
					}
				});

				return view;
			}

			@Override
			public void onItemClick(BaseFallWallModel flowTag, View view) {
				TopicModel topicModel = fallList.get(flowTag.getPosition());
				// A "news" tile opens the article, or its link in the web view, as the portal lists do.
				if (topicModel.getSourceType().equals("news")) {
					// Without a redirect URL the article screen opens by its id; with one, the
					// link opens in the web view.
					String url = topicModel.getRedirectUrl();
					if (StringUtil.isEmpty(url)) {
						Intent intent = new Intent(activity.getApplicationContext(), ArticleDetailActivity.class);
						intent.putExtra("aid", topicModel.getTopicId());
						startActivity(intent);
					} else {
						if (!url.contains("http://") && !url.contains("https://")) {
							url = "http://" + url;
						}
						Intent intent = new Intent(activity.getApplicationContext(), WebViewFragmentActivity.class);
						intent.putExtra("webViewUrl", url);
						startActivity(intent);
					}
					// The return keeps a news tile from also opening topic detail.
					return;
				}
				// Any other source type opens topic detail with its board, its topic id and the
				// module's style.
				Intent intent = new Intent(activity.getApplicationContext(), TopicDetailActivity.class);
				intent.putExtra("boardId", topicModel.getBoardId());
				intent.putExtra("boardName", topicModel.getBoardName());
				intent.putExtra("topicId", topicModel.getTopicId());
				intent.putExtra("style", moduleModel.getStyle());
				startActivity(intent);
			}

			@Override
			public void setItemData(BaseFallWallModel flowTag, View view, boolean isVisible) {
				// Only visible tiles load, and a view that already has a drawable is not loaded
				// again, so scrolling back does not fetch the same image twice.
				if (isVisible) {
					if (view.getTag() != null && view.getTag() instanceof Holder) {
						Holder holder = (Holder) view.getTag();
						TopicModel model = fallList.get(flowTag.getPosition());
						String imgUrl = AsyncTaskLoaderImage.formatUrl(model.getPicPath(), "brasanixSmallPreview");
						if (holder.imageView.getDrawable() == null) {
							loadimg(holder.imageView, imgUrl, false);
						}
						if (holder.iconImg.getDrawable() == null) {
							// The poster icon takes the round-icon path of loadimg.
							loadimg(holder.iconImg, AsyncTaskLoaderImage.formatUrl(model.getIcon(), "brasanixSmallPreview"), true);
						}
					}
				}
			}
		});

		pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Every pull refresh asks getTopicList with isLocal false.
				isLocal = false;
				new GetDataTask().execute();
			}
		});

		pullRefreshView.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
			@Override
			public void onRefresh() {
				// The page is raised before the request; a failed request lowers it again.
				page++;
				new GetMoreTask().execute();
			}
		});
	}

	/**
	 * Tags the view with the URL before loading, and the callback draws only if the tag still
	 * equals the loaded URL, so a view tagged again for another picture keeps the newer one. Icons
	 * are redrawn as round 32 dp images, and pictures are shown as loaded. The result fades in
	 * from transparent over 350 ms and is set on the view inside a Runnable posted to mHandler.
	 */
	private void loadimg(final ImageView imageView, String url, final boolean isIcon) {
		imageView.setTag(url);
		AsyncTaskLoaderImage.getInstance(activity).loadAsync(url, 200, new AsyncTaskLoaderImage.BitmapImageCallback() {
			@Override
			public void onImageLoaded(final Bitmap image, final String url) {
				if (imageView.getTag() != null && imageView.getTag().equals(url)) {
					// A null or recycled bitmap is ignored, which leaves the drawable empty so a
					// later visible pass can load it again.
					if (image != null && !image.isRecycled()) {
						Bitmap bitmap = null;
						if (isIcon) {
							// Pixel size from 32 dp, passed as all three size arguments of the
							// round icon.
							int width = dip2px(32);
							bitmap = BitmapUtil.createRoundHeadIcon(imageView.getContext(), width, width, width, image);
						} else if (url.equals(imageView.getTag())) {
							bitmap = image;
						}

						if (bitmap != null) {
							final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
									new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bitmap) });
							td.startTransition(350);
							mHandler.post(new Runnable() {
								public void run() {
									imageView.setBackgroundDrawable(null);
									imageView.setImageDrawable(td);
								}
							});
						}

					}

				}
			}
		});
	}

	/**
	 * Returns null here. With a null result GetDataTask keeps the old tiles and GetMoreTask steps
	 * page back, so a subclass overrides this to load anything.
	 */
	protected BaseResultModel<List<TopicModel>> getTopicList() {
		return null;
	}

	/**
	 * View references for one tile, stored as that tile's tag.
	 */
	static final class Holder {
		public ImageView imageView;
		public TextView titleTextView, timeText, commentText;
		public ImageView iconImg, supportImg;
	}

	@Override
	protected void firstCreate() {
		super.firstCreate();
		// Marks the first load as local and starts it through the same path as a user pull.
		isLocal = true;
		pullRefreshView.onRefresh();
	}

	/**
	 * Full reload that resets page, replaces fallList and redraws from the start.
	 */
	class GetDataTask extends AsyncTask<Void, Void, BaseResultModel<List<TopicModel>>> {
		@Override
		protected BaseResultModel<List<TopicModel>> doInBackground(Void... params) {
			// Reset here, on the background thread, just before getTopicList reads page.
			page = 1;
			return getTopicList();
		}

		@Override
		protected void onPostExecute(BaseResultModel<List<TopicModel>> modelResult) {
			super.onPostExecute(modelResult);
			// Closed before the result is checked, so the indicator also stops on a null result.
			pullRefreshView.onRefreshComplete();

			ToastAlertUtils.toast(activity, modelResult);

			if (modelResult != null && modelResult.getData() != null) {
				// Cleared and refilled before drawing so that positions from 0 map to the new
				// items; onDrawWaterFall gets 0 here and 1 in GetMoreTask.
				fallList.clear();
				fallList.addAll(modelResult.getData());

				pullRefreshView.onDrawWaterFall(modelResult.getData(), 0);

				// hasNext 1 leaves more pages to load (MORE); any other value ends paging
				// (END).
				if (modelResult.getHasNext() == 1) {
					pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.MORE);
				} else {
					pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.END);
				}
			}
		}
	}

	/**
	 * Loads the page the bottom listener already raised and appends it; for example, after page 1
	 * a bottom pull asks for page 2, and a null result sets page back to 1.
	 */
	class GetMoreTask extends AsyncTask<Void, Void, BaseResultModel<List<TopicModel>>> {
		@Override
		protected BaseResultModel<List<TopicModel>> doInBackground(Void... params) {
			return getTopicList();
		}

		@Override
		protected void onPostExecute(BaseResultModel<List<TopicModel>> modelResult) {
			super.onPostExecute(modelResult);

			ToastAlertUtils.toast(activity, modelResult);

			if (modelResult != null && modelResult.getData() != null) {
				// Appended before drawing so that the new tiles' positions land on their models.
				fallList.addAll(modelResult.getData());
				pullRefreshView.onRefreshComplete();
				pullRefreshView.onDrawWaterFall(modelResult.getData(), 1);

				if (modelResult.getHasNext() == 1) {
					pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.MORE);
				} else {
					pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.END);
				}
			} else {
				// The failed page is asked for again by the next load-more.
				page--;
				// After a failure the bottom state returns to MORE, so the user can pull again.
				pullRefreshView.onRefreshComplete();
				pullRefreshView.onBottomRefreshComplete(PullToRefreshBase.MORE);
			}
		}
	}

}

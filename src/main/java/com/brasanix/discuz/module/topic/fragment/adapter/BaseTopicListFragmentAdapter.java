/*
 * Keeps the topic list behind a list view and supplies the row behaviour that concrete topic
 * adapters share. The count, item and id all read whichever list `topicList` currently holds.
 * `getView` here returns the recycled view unchanged, so subclasses build and bind their own rows.
 * Those subclasses call `updateViewActions` to make a row open announcement or topic detail. They
 * call `updateThumbnailImage` to load a preview bitmap in the background. The image view's tag
 * carries the requested URL so that late results never land on a row that has since been rebound.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasanix.discuz.activity.constant.FinalConstant;
import com.brasanix.discuz.android.db.SettingSharePreference;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.topic.detail.fragment.activity.AnnounceDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopicListFragmentAdapter extends BaseAdapter
    implements FinalConstant {

  /**
   * Used both as the context for inflation and resources and as the starter of detail activities
   * on row clicks.
   */
  protected Activity activity;
  protected LayoutInflater inflater;
  protected String boardName = "";
  protected MCResource resource;
  private AsyncTaskLoaderImage asyncTaskLoaderImage;
  protected List<TopicModel> topicList;
  /**
   * Defaults to true; subclasses read it when inflating a row (choosing the layout) and again when
   * binding it.
   */
  protected boolean isDesc = true;
  /**
   * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
   * adapter, and posted image updates run there.
   */
  private Handler mHandler = new Handler();
  /**
   * Single space prepended to distance labels by subclasses.
   */
  protected String TEXT_BLANK = " ";

  public BaseTopicListFragmentAdapter(Activity activity, String boardName) {
    super();
    this.activity = activity;
    this.inflater = LayoutInflater.from(activity);
    this.boardName = boardName;
    resource = MCResource.getInstance(activity);
    asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(activity
        .getApplicationContext());
    topicList = new ArrayList<TopicModel>();
  }

  public boolean isDesc() {
    return isDesc;
  }

  public void setDesc(boolean isDesc) {
    this.isDesc = isDesc;
  }

  public List<TopicModel> getTopicList() {
    return topicList;
  }

  /**
   * Swaps the reference only; no observers are notified here, so the list view keeps its old rows
   * until notified elsewhere.
   */
  public void setTopicList(List<TopicModel> topicList) {
    this.topicList = topicList;
  }

  @Override
  public int getCount() {
    return getTopicList().size();
  }

  @Override
  public Object getItem(int position) {
    return getTopicList().get(position);
  }

  @Override
  public long getItemId(int position) {
    // The topic id doubles as the adapter's stable row id.
    return getTopicList().get(position).getTopicId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Returns the recycled view as given, possibly null; subclasses call this and then build the
    // real row themselves.
    return convertView;
  }

  /**
   * Replaces any earlier listener on a recycled row, so the click always opens the topic bound
   * last.
   */
  protected void updateViewActions(View convertView, final TopicModel topicModel) {
    convertView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (topicModel instanceof AnnoModel) {
          Intent intent = new Intent(activity.getApplicationContext(),
                  AnnounceDetailActivity.class);
          // Announcements need only their announcement id; board and topic ids are sent for
          // ordinary topics.
          intent.putExtra("annoId", ((AnnoModel) topicModel).getAnnoId());
          activity.startActivity(intent);
        } else {
          Intent intent = new Intent(activity.getApplicationContext(), TopicDetailActivity.class);
          intent.putExtra("boardId", topicModel.getBoardId());
          intent.putExtra("boardName", topicModel.getBoardName());
          intent.putExtra("topicId", topicModel.getTopicId());
          String style = "flat";
          // The detail screen style follows the concrete adapter type: "card" for
          // `TopicList2FragmentAdapter`, "flat" for every other subclass.
          if (BaseTopicListFragmentAdapter.this instanceof TopicList2FragmentAdapter) {
            style = "card";
          }
          intent.putExtra("style", style);
          activity.startActivity(intent);
        }
      }
    });
  }

  protected void updateThumbnailImage(String imgUrl, final ImageView imageView) {
    // The tag is set before loading so the callback can tell whether this view still wants this
    // URL.
    imageView.setTag(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"));
    // Clears the bitmap a recycled row may still show from its previous topic.
    imageView.setImageBitmap(null);
    SettingSharePreference setting = new SettingSharePreference(activity);
    // With pictures turned off in settings nothing is loaded and the view stays blank.
    if(setting.isPicAvailable())asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl,
            "brasanixSmallPreview"), 200, new AsyncTaskLoaderImage.BitmapImageCallback() {
      public void onImageLoaded(final Bitmap image, final String url) {

        // A null bitmap is dropped, leaving the cleared view as it is.
        if (image != null) {
          // skip results for views that have been recycled to another url
          String imgurl = (String) imageView.getTag();
          if (imgurl == null || !imgurl.equals(url)) {
            return;
          }
          // Callback may arrive off the UI thread; the view is only touched inside the posted
          // Runnable, which checks the tag again as the view may be rebound before it runs.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (url.equals(imageView.getTag())) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(image);
              }
            }
          });
        }
      }
    });
  }

  /**
   * Must return a row view whose tag holds the subclass's view holder, reusing the recycled view
   * where it can.
   */
  abstract View getTopicConvertView(View convertView);

}

/*
 * Supplies rows for an Android list of topics and articles, each showing a title, date, optional
 * thumbnail, optional description and hit and reply counts. getView picks a layout family by style
 * ("flat" uses the portal1 layouts, any other value the portal2 layouts). Within that family,
 * isDesc chooses the layout with or without a description. initTopicAdapterHolder fills a holder,
 * which is kept in the view's tag so it can be reused. Thumbnails load asynchronously through a
 * shared loader, and a result is posted to the handler's thread only if the image view still
 * carries the requested URL as its tag. A row tap opens topic detail, article detail or a web
 * view.
 */
package com.brasanix.discuz.module.portal.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.activity.constant.FinalConstant;
import com.brasanix.discuz.android.constant.PostsConstant;
import com.brasanix.discuz.android.db.SettingSharePreference;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.portal.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.lowest.android.ui.utils.MCColorUtil;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.List;

public class PortalTopicListAdapter extends BaseAdapter implements
        PostsConstant,FinalConstant {

    /**
     * getCount, getItem and getView read this list directly; setTopicList only swaps the
     * reference, and rows redraw only after notifyDataSetChanged, which this class never calls.
     */
    private List<TopicModel> topicList;
    protected Context context;
    public MCResource resource;
    public LayoutInflater inflater;
    /**
     * When true, layouts with a description are inflated and the subject is bound. The value is
     * read at inflate and bind time, so changing it does not change rows that were already
     * inflated.
     */
    protected boolean isDesc = true;
    /**
     * The value "flat" selects the portal1 layouts; style is also forwarded unchanged to topic
     * detail under "style".
     */
    private String style;
    /**
     * A Handler built with no arguments is tied to the Looper of the thread that creates the
     * adapter; image callbacks post their view updates to it.
     */
    private Handler mHandler = new Handler();

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * The inflater, resource lookup and image loader all come from the application context, while
     * the passed context is kept for starting activities, for color parts and for reading
     * settings.
     */
    public PortalTopicListAdapter(Context context, List<TopicModel> topicList,
            String style) {
        this.context = context;
        this.topicList = topicList;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.resource = MCResource.getInstance(context.getApplicationContext());
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context
                .getApplicationContext());
        this.style = style;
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
        // The row id is the topic id, so rows are identified by topic rather than by position.
        return getTopicList().get(position).getTopicId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicModel topicModel = getTopicList().get(position);

        // style must not be null, because equals is called on it; any value other than "flat",
        // including empty, falls through to the portal2 layouts.
        if (style.equals("flat")) {
            convertView = getTopicConvertView1(convertView);
        } else {
            convertView = getTopicConvertView2(convertView);
        }
        PortalListAdapterHolder holder = (PortalListAdapterHolder) convertView
                .getTag();

        // Both marks stay 0 and are passed as start and end to setTextViewPart along with the
        // color name "mc_forum_text6_normal_color".
        int signStartPosition = 0;
        int signEndPosition = 0;
        StringBuilder titleBuilder = new StringBuilder();

        titleBuilder.append(topicModel.getTitle());

        holder.getTopicTitleText().setText(titleBuilder.toString());
        holder.getTimeText().setText(
                DateUtil.getFormatTimeByWord(resource,
                        topicModel.getLastReplyDate(), "yyyy-MM-dd"));
        MCColorUtil.setTextViewPart(context, holder.getTopicTitleText(),
                titleBuilder.toString(), signStartPosition, signEndPosition,
                "mc_forum_text6_normal_color");

        // The thumbnail is hidden when the path is null, blank after trimming, or the literal text
        // "null". Otherwise the tag is set before loading starts, because the load callback checks
        // its URL against that tag.
        if (topicModel.getPicPath() == null
                || topicModel.getPicPath().trim().equals("") || topicModel.getPicPath().equals("null")) {
            holder.getPreviewImage().setVisibility(View.GONE);
        } else {
            holder.getPreviewImage().setVisibility(View.VISIBLE);
            holder.getPreviewImage().setTag(
                    AsyncTaskLoaderImage.formatUrl(topicModel.getPicPath(),
                            "brasanixSmallPreview"));
            updateThumbnailImage(topicModel.getPicPath(),
                    holder.getPreviewImage());
        }

        // When isDesc is false, the holder never looked up a subject view, so the subject is not
        // bound.
        if (isDesc) {
            holder.getTopicSubjectText().setText(
                    topicModel.getSubject());
        }
        // The counts are turned into text, because an int passed straight to setText would be
        // taken as a string resource id.
        holder.getTopicHitText().setText(topicModel.getHits() + "");
        holder.getTopicReplyText().setText(topicModel.getReplies() + "");
        // Each bind installs a fresh listener on the row, so a recycled row opens its current
        // item; topic detail receives this adapter's style rather than a fixed one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicModel != null
                        && topicModel.getSourceType().equals("topic")) {
                    Intent intent = new Intent(context.getApplicationContext(),
                            TopicDetailActivity.class);
                    intent.putExtra("boardId", topicModel.getBoardId());
                    intent.putExtra("boardName", topicModel.getBoardName());
                    intent.putExtra("topicId", topicModel.getTopicId());
                    intent.putExtra("style", style);
                    context.startActivity(intent);
                } else if (topicModel != null
                        && topicModel.getSourceType().equals("news")) {
                    // A news item without a redirect URL opens the article screen with its topic
                    // id as "aid".
                    if (StringUtil.isEmpty(topicModel.getRedirectUrl())) {
                        Intent intent = new Intent(context.getApplicationContext(),
                                ArticleDetailActivity.class);
                        intent.putExtra("aid",
                                topicModel.getTopicId());
                        context.startActivity(intent);
                    } else {
                        String url = topicModel.getRedirectUrl();
                        if (!StringUtil.isEmpty(url)) {
                            if (!url.contains("http://") && !url.contains("https://")) {
                                url = "http://" + url;
                            }
                            Intent intent = new Intent(
                                    context.getApplicationContext(),
                                    WebViewFragmentActivity.class);
                            intent.putExtra("webViewUrl", url);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

        return convertView;
    }
    

    /**
     * Returns a portal2 row that has a holder in its tag. A recycled view is reused whenever it
     * already carries a holder, and a fresh view is inflated when there is no view or the tag is
     * empty.
     */
    public View getTopicConvertView2(View convertView) {
        if (convertView == null) {
            if (isDesc) {
                // Inflating with a null parent means the root's layout attributes are not resolved
                // against the list.
                convertView = inflater.inflate(
                        resource.getLayoutId("portal2_topic_item"), null);
            } else {
                convertView = inflater.inflate(
                        resource.getLayoutId("portal2_topic_none_desc_item"),
                        null);
            }
            PortalListAdapterHolder holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            PortalListAdapterHolder holder = (PortalListAdapterHolder) convertView
                    .getTag();
            // recycled view without a holder: inflate a fresh one
            if (holder == null) {
                if (isDesc) {
                    convertView = inflater.inflate(
                            resource.getLayoutId("portal2_topic_item"), null);
                } else {
                    convertView = inflater
                            .inflate(
                                    resource.getLayoutId("portal2_topic_none_desc_item"),
                                    null);
                }
                holder = new PortalListAdapterHolder();
                initTopicAdapterHolder(convertView, holder);
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Same flow as getTopicConvertView2 but with the portal1 layouts, which are used when style is
     * "flat".
     */
    public View getTopicConvertView1(View convertView) {
        if (convertView == null) {
            if (isDesc) {
                convertView = inflater.inflate(
                        resource.getLayoutId("portal1_topic_item"), null);
            } else {
                convertView = inflater.inflate(
                        resource.getLayoutId("portal1_topic_none_desc_item"),
                        null);
            }
            PortalListAdapterHolder holder = new PortalListAdapterHolder();
            initTopicAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            PortalListAdapterHolder holder = (PortalListAdapterHolder) convertView
                    .getTag();
            // recycled view without a holder: inflate a fresh one
            if (holder == null) {
                if (isDesc) {
                    convertView = inflater.inflate(
                            resource.getLayoutId("portal1_topic_item"), null);
                } else {
                    convertView = inflater
                            .inflate(
                                    resource.getLayoutId("portal1_topic_none_desc_item"),
                                    null);
                }
                holder = new PortalListAdapterHolder();
                initTopicAdapterHolder(convertView, holder);
                convertView.setTag(holder);
            }
        }
        return convertView;
    }
    

    /**
     * Clears the bitmap first, so a recycled view shows nothing until its own image arrives. The
     * picture setting is read on every call, and when pictures are off nothing is loaded, leaving
     * the view empty.
     */
    protected void updateThumbnailImage(String imgUrl, final ImageView imageView) {
        imageView.setImageBitmap(null);
        SettingSharePreference setting = new SettingSharePreference(context);
        if (setting.isPicAvailable()) {
            // The loader is given the same formatted URL that getView stores in the tag, together
            // with the value 200, so the tag check in the callback can match.
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"), 200,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image,
                                final String url) {
                            // only apply if the view still waits for this image
                            if (imageView.getTag() != null) {
                                if (imageView.getTag().toString().equals(url)) {
                                    // The view update is posted through mHandler so it runs on the
                                    // handler's thread; the view is made visible again and the
                                    // image is center-cropped.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView
                                                    .setImageBitmap(image);
                                            imageView
                                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                    });
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Finds each row view by its resource name through MCResource and stores it in the holder. The
     * subject view is looked up only when isDesc is true, so for rows without a description that
     * holder field stays unset.
     */
    public void initTopicAdapterHolder(View convertView,
            PortalListAdapterHolder holder) {

        holder.setPreviewImage((ImageView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_thumbnail_img")));
        // The hit count goes into the view named "mc_forum_comment_num", while the reply count
        // goes into "mc_forum_reply_num".
        holder.setTopicHitText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_comment_num")));
        holder.setTopicTitleText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_topic_title_text")));

        holder.setTopIconImage((ImageView) convertView
                .findViewById(resource.getViewId("mc_forum_top_icon_img")));

        holder.setTopicItemBox((RelativeLayout) convertView
                .findViewById(resource.getViewId("mc_forum_topic_item_box")));
        if(isDesc){
            holder.setTopicSubjectText((TextView) convertView
                    .findViewById(resource.getViewId("mc_forum_topic_subject_text")));
        }
        holder.setTimeText((TextView)convertView
                .findViewById(resource.getViewId("mc_forum_portal_time")));
        holder.setTopicReplyText((TextView)convertView
                .findViewById(resource.getViewId("mc_forum_reply_num")));

    }
}

/*
 * Turns topic rows into views for a list that shows announcements in a compact layout and every
 * other topic as a large-picture card, and supplies the display and click helpers that subclasses
 * use to fill those cards. getConvertView only picks, inflates or reuses a row view and keeps its
 * holder in the view's tag; it writes no row data. Each helper attaches a listener that holds the
 * row's TopicModel. Praise updates that model and the count text once the server replies. The
 * avatar and reply handlers open another screen after a login check, and share hands a filled
 * share model to MCForumLaunchShareHelper. Every praise request goes through the one
 * supportAsyncTask field, which each tap replaces.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.discuz.activity.view.MCHeadIcon;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.base.adapter.BaseMoreHolderListAdapter;
import com.brasanix.discuz.base.helper.LoginHelper;
import com.brasanix.discuz.base.helper.MCForumLaunchShareHelper;
import com.brasanix.discuz.base.task.BaseRequestCallback;
import com.brasanix.discuz.base.task.SupportAsyncTask;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseBigPicFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract class BaseBigPicFragmentAdapter extends BaseMoreHolderListAdapter {

    /**
     * This is the same list reference the constructor passes to the superclass; setTopicList
     * replaces only this field, not whatever the superclass received.
     */
    protected List<TopicModel> topicList;

    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    public BaseBigPicFragmentAdapter(Context context, List<TopicModel> datas) {
        super(context, datas);
        this.topicList = datas;
    }

    /**
     * Holds only the most recent praise request, since each praise tap on any row overwrites it.
     */
    protected SupportAsyncTask supportAsyncTask;

    @Override
    protected View getConvertView(View convertView, final TopicModel data,
                                  ViewGroup parent) {
        // Announcements get the compact anno_list_item layout, and every other topic gets the
        // big-picture card.
        if (data instanceof AnnoModel) {
            TopicList1FragmentAdapterHolder annoHolder;
            // A recycled view is reused only if its tag holds the holder type this row needs. A
            // null convertView, or a big-picture view offered for an announcement (or the
            // reverse), falls through to a fresh inflate, so the cast never meets the wrong
            // holder.
            if(convertView != null && convertView.getTag() instanceof TopicList1FragmentAdapterHolder){
                annoHolder = (TopicList1FragmentAdapterHolder) convertView.getTag();
            }else{
                // Inflated with a null parent, so the layout's root params are not resolved
                // against a parent here. The holder is filled once and cached in the tag, so later
                // reuse skips the view lookups.
                convertView = inflater.inflate(resource.getLayoutId("anno_list_item"), null);
                annoHolder = new TopicList1FragmentAdapterHolder();
                initAnnoView(convertView, annoHolder);
                convertView.setTag(annoHolder);
            }
        } else {
            final BaseBigPicFragmentAdapterHolder bigpicHolder;
            if(convertView != null && convertView.getTag() instanceof BaseBigPicFragmentAdapterHolder){
                bigpicHolder = (BaseBigPicFragmentAdapterHolder) convertView.getTag();
            }else{
                convertView = inflater.inflate(resource.getLayoutId("topic_big_pic_fragment_item"), null);
                bigpicHolder = new BaseBigPicFragmentAdapterHolder();
                initBigPicView(convertView, bigpicHolder);
                convertView.setTag(bigpicHolder);
            }
        }

        // The returned view carries its holder in the tag, but a recycled view still shows its
        // previous row until something binds new data.
        return convertView;
    }

    private void initAnnoView(View convertView, TopicList1FragmentAdapterHolder annoHolder) {
        annoHolder.setTopicLastUpdateTimeText((TextView) convertView.findViewById(resource.getViewId("mc_forum_last_update_time_text")));
        annoHolder.setTopicPublishUserText((TextView) convertView.findViewById(resource.getViewId("mc_forum_nickname_text")));
        annoHolder.setTopicTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_title_text")));
    }

    /**
     * Each child is found by resource name, and each cast assumes topic_big_pic_fragment_item
     * declares that view with that type.
     */
    private void initBigPicView(View convertView, BaseBigPicFragmentAdapterHolder bigpicHolder) {
        bigpicHolder.setLayout((LinearLayout) findViewByName(convertView, "big_pic_item_layout"));
        bigpicHolder.setUserIcon((MCHeadIcon) findViewByName(convertView, "user_icon_img"));
        bigpicHolder.setUserNameText((TextView) findViewByName(convertView, "user_name_text"));
        bigpicHolder.setTimeText((TextView) findViewByName(convertView, "topic_time_text"));
        bigpicHolder.setContentImg((ImageView) findViewByName(convertView, "topic_content_img"));
        bigpicHolder.setContentText((TextView) findViewByName(convertView, "topic_content_text"));
        bigpicHolder.setFunctionBox((RelativeLayout) findViewByName(convertView, "topic_function_box"));
        bigpicHolder.setPraiseLayout((LinearLayout) findViewByName(convertView, "topic_praise_box"));
        bigpicHolder.setPraiseBtn((ImageButton) findViewByName(convertView, "topic_praise_btn"));
        bigpicHolder.setPraiseText((TextView) findViewByName(convertView, "topic_praise_text"));
        bigpicHolder.setReplyLayout((LinearLayout) findViewByName(convertView, "topic_reply_box"));
        bigpicHolder.setReplyBtn((ImageButton) findViewByName(convertView, "topic_reply_btn"));
        bigpicHolder.setReplyText((TextView) findViewByName(convertView, "topic_reply_text"));
        bigpicHolder.setShareLayout((LinearLayout) findViewByName(convertView, "topic_share_box"));
        bigpicHolder.setShareBtn((ImageButton) findViewByName(convertView, "topic_share_btn"));
        bigpicHolder.setGenderText((TextView) findViewByName(convertView, "user_gender_text"));
    }

    /**
     * 头像与内容大图的公共设置
     */
    protected void initCommonView(BaseBigPicFragmentAdapterHolder holder,
                                  final TopicModel data, int position) {
        // An empty icon URL falls back to the bundled mc_forum_head bitmap, which also replaces
        // any avatar left on a recycled view. The cast needs that resource to be a BitmapDrawable.
        if (!StringUtil.isEmpty(data.getIcon())) {
            loadImage(holder.getUserIcon(), data.getIcon(), 200);
        } else {
            holder.getUserIcon().setImageBitmap(
                    ((BitmapDrawable) resource.getDrawable("mc_forum_head"))
                            .getBitmap());
        }

        // The picture box height follows the screen width at a fixed ratio. On a 1080-pixel-wide
        // display, 0.659375 × 1080 = 712.125, which the int cast truncates to 712 pixels.
        float imgScale = 0.659375f;
        int height = (int) (imgScale * PhoneUtil.getDisplayWidth(context.getApplicationContext()));
        // The width fills the parent and the height is the computed value, so every card's image
        // box has the same size whatever the picture. A 10dp gap is added under it.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        lParams.bottomMargin = PhoneUtil.dip2px(context, 10);

        holder.getContentImg().setLayoutParams(lParams);
        // CENTER_CROP scales the picture to cover the whole box and trims the overflow, so
        // pictures of other shapes keep their aspect ratio.
        holder.getContentImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 用户头像点击事件
     */
    protected void userIconClick(final View view, final TopicModel data) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user id goes to the login check along with the target screen. The profile
                // opens here only when doInterceptor returns true.
                HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                param.put("userId", data.getUserId());
                if (LoginHelper.doInterceptor(
                        context, UserHomeActivity.class, param)) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userId", data.getUserId());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 点赞点击事件
     */
    protected void praiseClick(View layout, final View btnView, final TextView textView, final TopicModel data) {
        // The listener sits on the whole praise box, while the animation plays on the button
        // inside it.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginHelper.doInterceptor(
                        context, null, null)) {
                    //点赞动画
                    btnView.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(),
                            resource.getAnimId("dianzan_anim")));

                    // Each tap builds a new task for this topic id with the fixed arguments 0 and
                    // "topic", and stores it in the shared field. Nothing here stops a second
                    // quick tap from sending a second request.
                    supportAsyncTask = new SupportAsyncTask(context, data.getTopicId(), 0,
                            "topic", new BaseRequestCallback<BaseResultModel<Object>>() {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExecute(BaseResultModel<Object> returnModel) {
                            // The count is raised only when the server took the praise (rs 1). If
                            // data were null, the text would show 0.
                            if (returnModel.getRs() != 1) {
                                return;
                            }
                            int num = 0;
                            if (data != null) {
                                // Raises the model itself, not just the text, and marks it as
                                // praised, so later reads of this TopicModel see the new count.
                                // For example, 99 becomes 100, which setTextViewData shows as 99+.
                                num = data.getRecommendAdd() + 1;
                                data.setRecommendAdd(num);
                                data.setIsHasRecommendAdd(1);
                            }

                            // Forced visible so the new count shows even on a row whose count view
                            // was hidden.
                            textView.setVisibility(View.VISIBLE);
                            setTextViewData(textView, num);
                        }
                    });
                    supportAsyncTask.execute();
                }
            }
        });
    }

    /**
     * 回复点击事件
     */
    protected void replyClick(View view, final TopicModel data) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginHelper.doInterceptor(
                        context, null, null)) {
                    // The intent is built from the application context but started through the
                    // adapter's context. Besides the board and topic identifiers, it sets
                    // topicDetailRequestEdit to true.
                    Intent intent = new Intent(context.getApplicationContext(), TopicDetailActivity.class);
                    intent.putExtra("boardId", data.getBoardId());
                    intent.putExtra("boardName", data.getBoardName());
                    intent.putExtra("topicId", data.getTopicId());
                    intent.putExtra("topicDetailRequestEdit", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 分享点击逻辑
     * @param view   分享按钮
     * @param data   bean
     */
    protected void shareClick(View view, final TopicModel data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login check happens here, unlike the other handlers. The model takes the
                // topic's subject as content, its picture path, and its forum topic URL as both
                // the link and the skip target.
                MCShareModel shareModel = new MCShareModel();
                shareModel.setTitle("" );
                shareModel.setContent(data.getSubject());
                shareModel.setType(3);
                shareModel.setPicUrl(data.getPicPath());
                shareModel.setLinkUrl(data.getForumTopicUrl());
                shareModel.setSkipUrl(data.getForumTopicUrl());
                shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
                // Extra string parameters sent with the share. The topic id and style are
                // converted with String.valueOf because the map holds only String values.
                HashMap<String,String>  params=new HashMap<String,String>();
                params.put("topicId",String.valueOf(data.getTopicId()));
                params.put("shareFrom","php");
                params.put("baseUrl",resource.getString("mc_discuz_base_request_url"));
                params.put("style",String.valueOf(1));
                params.put("contentType","topic");
                params.put("sdkVersion","2.3.0");
                shareModel.setParams(params);
                MCForumLaunchShareHelper.share(context,shareModel);
            }
        });
    }

    /**
     * Caps the shown count. 99 prints as "99" and 100 or more as "99+", while zero and negatives
     * print as they are.
     */
    protected void setTextViewData(TextView textView, int num) {
        if (num > 99) {
            textView.setText("99+");
        } else {
            textView.setText("" + num);
        }
    }

    /**
     * Maps gender 1, 2 and 0 to a label and colour from resources. Any other value leaves the
     * view's text and colour untouched, so a recycled row keeps the previous row's values.
     */
    protected void setGenderText(TextView textView, int gender){
        if(gender == 1) {
            textView.setText(resource.getString("mc_forum_user_gender_man"));
            textView.setTextColor(context.getResources().getColor(resource.getColorId("mc_forum_user_boy_color")));
        }else if(gender == 2) {
            textView.setText(resource.getString("mc_forum_user_gender_woman"));
            textView.setTextColor(context.getResources().getColor(resource.getColorId("mc_forum_user_girl_color")));
        }else if(gender == 0) {
            textView.setText(resource.getString("mc_forum_gender_secrecy"));
            textView.setTextColor(context.getResources().getColor(resource.getColorId("mc_forum_text6_normal_color")));
        }
    }

}

/*
 * Turns topic rows into views for a list that shows announcements in a compact layout and every
 * other topic as a moments-style card with a picture grid, and supplies the helpers subclasses use
 * to fill and wire those cards. The grid width is worked out once in the constructor and handed to
 * each new MomentsView when its holder is built. getConvertView only picks, inflates or reuses a
 * row view with its holder in the tag. Praise taps update the row's TopicModel and count text
 * after the server replies. Avatar and reply taps open other screens after a login check.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.activity.view.MCHeadIcon;
import com.brasanix.discuz.activity.view.MomentsView;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.base.adapter.BaseMoreHolderListAdapter;
import com.brasanix.discuz.base.helper.LoginHelper;
import com.brasanix.discuz.base.task.BaseRequestCallback;
import com.brasanix.discuz.base.task.SupportAsyncTask;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMomentsFragmentAdapter extends BaseMoreHolderListAdapter {

    /**
     * Set by the constructor and by setTopicList; the setter changes only this field.
     */
    protected List<TopicModel> topicList;

    /**
     * Pixel width left for the picture grid: the display width minus 10, 12, 30 and 42 dp, each
     * passed through dip2px separately. If those gave 30, 36, 90 and 126 pixels on a 1080-pixel
     * display, the grid would get 798.
     */
    protected int gridViewWidth;

    public void setTopicList(List<TopicModel> topicList) {
        this.topicList = topicList;
    }

    public BaseMomentsFragmentAdapter(Context context, List<TopicModel> datas) {
        super(context, datas);
        this.topicList = datas;
        gridViewWidth = PhoneUtil.getDisplayWidth(context)
                - PhoneUtil.dip2px(context, 10)
                - PhoneUtil.dip2px(context, 12)
                - PhoneUtil.dip2px(context, 30)
                - PhoneUtil.dip2px(context, 42);

    }

    /**
     * Holds only the latest praise request, since every tap on any row replaces it.
     */
    protected SupportAsyncTask supportAsyncTask;

    @Override
    protected View getConvertView(View convertView, final TopicModel data,
                                  ViewGroup parent) {
        if (data instanceof AnnoModel) {
            TopicList1FragmentAdapterHolder annoHolder;
            // Reuse requires a tag holding the holder type this row needs. Otherwise a fresh
            // layout is inflated, so an announcement row never has a moments holder cast onto it.
            if(convertView != null && convertView.getTag() instanceof TopicList1FragmentAdapterHolder){
                annoHolder = (TopicList1FragmentAdapterHolder) convertView.getTag();
            }else{
                convertView = inflater.inflate(resource.getLayoutId("anno_list_item"), null);
                annoHolder = new TopicList1FragmentAdapterHolder();
                initAnnoView(convertView, annoHolder);
                convertView.setTag(annoHolder);
            }
        } else {
            final BaseMomentsFragmentAdapterHolder momentsHolder;
            if(convertView != null && convertView.getTag() instanceof BaseMomentsFragmentAdapterHolder){
                momentsHolder = (BaseMomentsFragmentAdapterHolder) convertView.getTag();
            }else{
                // Inflated with a null parent. Its children are looked up once and the holder is
                // cached in the tag, so reuse skips the lookups.
                convertView = inflater.inflate(resource.getLayoutId("topic_moments_fragment_item"), null);
                momentsHolder = new BaseMomentsFragmentAdapterHolder();
                initMomentsView(convertView, momentsHolder);
                convertView.setTag(momentsHolder);
            }
        }
        // Returned with its holder in the tag and no row data written, so a recycled view still
        // shows its previous row until it is bound.
        return convertView;
    }

    private void initAnnoView(View convertView, TopicList1FragmentAdapterHolder annoHolder) {
        annoHolder.setTopicLastUpdateTimeText((TextView) convertView.findViewById(resource.getViewId("mc_forum_last_update_time_text")));
        annoHolder.setTopicPublishUserText((TextView) convertView.findViewById(resource.getViewId("mc_forum_nickname_text")));
        annoHolder.setTopicTitleText((TextView) convertView.findViewById(resource.getViewId("mc_forum_topic_title_text")));

    }

    /**
     * Each cast assumes topic_moments_fragment_item declares the named view with that type.
     */
    private void initMomentsView(View convertView, BaseMomentsFragmentAdapterHolder momentsHolder) {
        momentsHolder.setLayout((RelativeLayout) findViewByName(convertView, "topic_moments_layout"));
        momentsHolder.setIconImg((MCHeadIcon) findViewByName(convertView, "user_icon_img"));
        momentsHolder.setNameText((TextView) findViewByName(convertView, "user_name_text"));
        momentsHolder.setContentText((TextView) findViewByName(convertView, "topic_content_text"));
        momentsHolder.setMomentsView((MomentsView) findViewByName(convertView, "topic_moments_view"));
        // This must come after setMomentsView, because it reads the view back from the holder. The
        // grid is sized only when a holder is created; reused views keep the width, which stays
        // fixed for the adapter's life. The two 5dp values go to init alongside the width.
        momentsHolder.getMomentsView().init(gridViewWidth, PhoneUtil.dip2px(context, 5), PhoneUtil.dip2px(context, 5));
        momentsHolder.setTimeText((TextView) findViewByName(convertView, "topic_time_text"));
        momentsHolder.setLocationText((TextView) findViewByName(convertView, "topic_location_text"));
        momentsHolder.setReplyBtn((ImageButton) findViewByName(convertView, "reply_reply_btn"));
        momentsHolder.setPraiseText((TextView) findViewByName(convertView, "topic_praise_text"));
        momentsHolder.setPraiseBtn((ImageButton) findViewByName(convertView, "topic_praise_btn"));
        momentsHolder.setGenderText((TextView) findViewByName(convertView, "user_gender_text"));
        momentsHolder.setReplyText((TextView) findViewByName(convertView, "topic_reply_text"));
    }

    /**
     * 用户头像的公共设置
     */
    protected void initCommonView(BaseMomentsFragmentAdapterHolder holder,
                                  final TopicModel data, int position) {
        // An empty icon URL shows the bundled mc_forum_head bitmap, replacing any avatar a
        // recycled view held. Otherwise the URL is loaded with the argument 200.
        if (StringUtil.isEmpty(data.getIcon())) {
            holder.getIconImg().setImageBitmap(((BitmapDrawable) resource.getDrawable("mc_forum_head")).getBitmap());
        } else {
            loadImage(holder.getIconImg(), data.getIcon(), 200);
        }
    }

    /**
     * 用户头像点击事件
     */
    protected void userIconClick(final View view, final TopicModel data) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user id goes to the login check along with the target screen. The profile
                // starts here only if doInterceptor returns true.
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

    protected void praiseClick(final View btnView, final TextView textView, final TopicModel data) {
        // Both the listener and the animation sit on the button itself. Unlike the big-picture
        // adapter, the count text is not forced visible.
        btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginHelper.doInterceptor(
                        context, null, null)) {

                    //点赞动画
                    btnView.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(),
                            resource.getAnimId("dianzan_anim")));

                    // Builds a new task per tap for this topic id, with the fixed arguments 0 and
                    // "topic", and stores it in the shared field. Taps are not blocked while a
                    // request is running.
                    supportAsyncTask = new SupportAsyncTask(context, data.getTopicId(), 0,
                            "topic", new BaseRequestCallback<BaseResultModel<Object>>() {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExecute(BaseResultModel<Object> returnModel) {
                            // Only a result of rs 1 changes anything; any other value leaves the
                            // model and the text as they were.
                            if (returnModel.getRs() == 1) {
                                int num = 0;
                                if (data != null) {
                                    // Raises the model itself and marks it as praised, so later
                                    // reads of it see the new count. For example, 5 becomes 6 and
                                    // shows as 6.
                                    num = data.getRecommendAdd() + 1;
                                    data.setRecommendAdd(num);
                                    data.setIsHasRecommendAdd(1);
                                }

                                setTextViewData(textView, num);
                            }
                        }
                    });
                    supportAsyncTask.execute();
                }
            }
        });
    }

    /**
     * Caps the shown count. Up to 99 the number prints as is, and 100 and above read 99+.
     */
    protected void setTextViewData(TextView textView, int num) {
        if (num > 99) {
            textView.setText("99+");
        } else {
            textView.setText("" + num);
        }
    }

    protected void replyClick(final View view, final TopicModel data) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginHelper.doInterceptor(
                        context, null, null)) {
                    // Unlike the big-picture adapter, this goes straight to ReplyTopicActivity
                    // rather than the topic detail screen. It passes isQuite as false with the
                    // board and topic identifiers.
                    Intent intent = new Intent(context,
                            ReplyTopicActivity.class);
                    intent.putExtra("boardId", data.getBoardId());
                    intent.putExtra("boardName", data.getBoardName());
                    intent.putExtra("topicId", data.getTopicId());
                    intent.putExtra("isQuite", false);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Gender 1, 2 and 0 each set a label and a colour. Any other value leaves the view unchanged,
     * so a recycled row keeps its earlier text and colour.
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

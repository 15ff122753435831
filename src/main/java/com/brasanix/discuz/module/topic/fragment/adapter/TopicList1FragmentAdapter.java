/*
 * Fills rows of the plain topic list, either with a description area or without one, depending on
 * `isDesc` at inflation time. `getView` obtains or inflates the row through `getTopicConvertView`.
 * It then binds one of two ways: announcements show author and start date with counters, badges,
 * subject, location and preview hidden. Ordinary topics show user, last reply time, hit and reply
 * counts, top and essence badges, hot and poll marks, and, when `isDesc`, subject and distance.
 * Both kinds then get a title with coloured mark prefix, an optional thumbnail and a row click
 * that opens detail. The location and subject views are looked up only when `isDesc` is set, so
 * they are touched only under that flag.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.topic.fragment.activity.TopicListActivty;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.android.ui.utils.MCColorUtil;
import com.brasanix.lowest.android.ui.utils.MCStringBundleUtil;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.StringUtil;

public class TopicList1FragmentAdapter extends BaseTopicListFragmentAdapter {

  public TopicList1FragmentAdapter(Activity activity, String boardName) {
    super(activity, boardName);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base call returns the recycled view unchanged; its result is not needed here.
    super.getView(position, convertView, parent);
    TopicModel topicModel = getTopicList().get(position);
    View topicConvertView = getTopicConvertView(convertView);
    TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) topicConvertView
        .getTag();
    // Collects the prefix marks; for a plain topic it stays empty, so the coloured range later is
    // 0 to 0 and nothing is highlighted.
    String signStr = "";
    if (topicModel instanceof AnnoModel) {
      AnnoModel annoModel = (AnnoModel) topicModel;
      signStr = resource.getString("mc_forum_announce_mark");
      holder.getTopicPublishUserText().setText(annoModel.getAuthor());
      // A negative announcement start date blanks the time text; zero still formats.
      if (annoModel.getAnnoStartDate() >= 0) {
        holder.getTopicLastUpdateTimeText().setText(
            DateUtil.getFormatTimeByWord(resource,
                annoModel.getAnnoStartDate(),"yyyy-MM-dd HH:mm"));
      } else {
        holder.getTopicLastUpdateTimeText().setText("");
      }
      // Announcements have no hit or reply counts, so every counter and badge view is hidden to
      // undo what a recycled topic row may have shown.
      holder.getTopicReplyHitText().setVisibility(View.GONE);
      holder.getHitImg().setVisibility(View.GONE);
      holder.getDingImg().setVisibility(View.GONE);
      holder.getJingImg().setVisibility(View.GONE);
      // Subject and location views exist only when isDesc, since the holder fills them just in
      // that case.
      if(isDesc) {
        holder.getTopicSubjectText().setVisibility(View.GONE);
        holder.getLocationBox().setVisibility(View.GONE);
      }
      holder.getPreviewImage().setVisibility(View.GONE);
      holder.getCommentImg().setVisibility(View.GONE);
      holder.getTopicCommentsText().setVisibility(View.GONE);
    } else {
      holder.getTopicPublishUserText().setText(topicModel.getUserName());
      if (topicModel.getLastReplyDate() >= 0) {
        holder.getTopicLastUpdateTimeText().setText(
            DateUtil.getFormatTimeByWord(resource,
                topicModel.getLastReplyDate(),"yyyy-MM-dd HH:mm"));
      } else {
        holder.getTopicLastUpdateTimeText().setText("");
      }
      holder.getHitImg().setVisibility(View.VISIBLE);
      holder.getTopicReplyHitText().setVisibility(View.VISIBLE);
      // Concatenating with an empty string turns the numeric count into text, e.g. 42 hits become
      // "42".
      holder.getTopicReplyHitText().setText(""+topicModel.getHits());
      holder.getCommentImg().setVisibility(View.VISIBLE);
      holder.getTopicCommentsText().setVisibility(View.VISIBLE);
      holder.getTopicCommentsText().setText(""+topicModel.getReplies());

      // The top ("ding") badge is shown only inside `TopicListActivty`; in any other host activity
      // it is always hidden.
      if (activity instanceof TopicListActivty) {
        if (topicModel.getTop() == 1) {
          holder.getDingImg().setVisibility(View.VISIBLE);
        } else {
          holder.getDingImg().setVisibility(View.GONE);
        }

      }else {
        holder.getDingImg().setVisibility(View.GONE);
      }
      // Essence wins over top: an essence topic hides the top badge even if it is also marked top.
      if (topicModel.getEssence() == 1) {
        holder.getJingImg().setVisibility(View.VISIBLE);
        holder.getDingImg().setVisibility(View.GONE);
      } else {
        holder.getJingImg().setVisibility(View.GONE);
      }
      // Marks are appended in a fixed order, hot first and then poll, so a hot poll shows both
      // prefixes in that order.
      if (topicModel.getHot() == 1) {
        signStr += resource.getString("mc_forum_hot_posts_mark");
      }
      if (topicModel.getVote() == 1) {
        signStr += resource.getString("mc_forum_poll_mark");
      }
      if(isDesc){    
          holder.getTopicSubjectText().setVisibility(View.VISIBLE);
          holder.getTopicSubjectText().setText(topicModel.getSubject());
          // Distance appears only with a non-empty location and a non-negative distance; otherwise
          // the whole location box is hidden.
          if(!StringUtil.isEmpty(topicModel.getLocation()) && topicModel.getDistance() >= 0){
            holder.getLocationBox().setVisibility(View.VISIBLE);
            // Integer division into whole thousands picks the label: 2500 gives 2 and the second
            // string, while 750 gives 0 and falls back to the raw value 750 with the first string.
            int distance = (int) (topicModel.getDistance() / 1000);
            String distanceText = "";
            if(distance == 0){
             distance = (int) topicModel.getDistance();
             distanceText = TEXT_BLANK + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str1"), distance+"", activity);
            }else{
              distanceText = TEXT_BLANK + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str2"), distance+"", activity);
            }
            holder.getLocationText().setText(distanceText);
          }else{
            holder.getLocationBox().setVisibility(View.GONE);
          }
      }
    }
      // Marks go before the title, and the colour span covers exactly the mark characters, e.g. a
      // three-character mark colours indices 0–2.
      String titleStr = signStr + topicModel.getTitle();
      final int signEndPosition = signStr.length();
      holder.getTopicTitleText().setText(titleStr);
      MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(),
          titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");

      // A placeholder background is set on every bind, so it stays visible behind an empty or
      // still-loading thumbnail.
      holder.getPreviewImage().setBackgroundResource(
          resource.getDrawableId("mc_forum_add_new_img"));
      // Null or whitespace-only picture paths hide the preview view entirely instead of starting a
      // load.
      if (topicModel.getPicPath() != null
          && !topicModel.getPicPath().trim().equals("")) {
        holder.getPreviewImage().setVisibility(View.VISIBLE);
        updateThumbnailImage(topicModel.getPicPath(), holder.getPreviewImage());
      } else {
        holder.getPreviewImage().setVisibility(View.GONE);
      }
      // Re-wired on every bind so the click opens the topic now shown, not the one the recycled
      // row held before.
      updateViewActions(topicConvertView, topicModel);
      return topicConvertView;
    }

    @Override
    View getTopicConvertView(View convertView) {
      TopicList1FragmentAdapterHolder holder = null;
      if (convertView == null) {

        if(isDesc){
          // Inflating with a null parent skips parent layout parameters; the layout is picked by
          // the current `isDesc` value.
          convertView = inflater.inflate(resource.getLayoutId("topic_list_item"), null);
        }else{
          convertView = inflater.inflate(resource.getLayoutId("topic_list_none_desc_item"), null);
        }
        holder = new TopicList1FragmentAdapterHolder();
        initTopicAdapterHolder(convertView, holder);
        convertView.setTag(holder);
      } else {
        holder = (TopicList1FragmentAdapterHolder) convertView.getTag();
      }
      // A recycled view that carries no holder tag cannot be bound, so a fresh row is inflated in
      // its place.
      if (holder == null) {

        if(isDesc){
          convertView = inflater.inflate(resource.getLayoutId("topic_list_item"), null);
        }else{
          convertView = inflater.inflate(resource.getLayoutId("topic_list_none_desc_item"), null);
        }
        holder = new TopicList1FragmentAdapterHolder();
        initTopicAdapterHolder(convertView, holder);
        convertView.setTag(holder);
      }
      return convertView;
    }

    /**
     * Looks up each child view by resource name through `resource` and stores it in the holder
     * once per inflated row, so binding avoids repeated lookups.
     */
    private void initTopicAdapterHolder(View convertView,
        TopicList1FragmentAdapterHolder holder) {

      holder.setPreviewImage((ImageView) convertView.findViewById(resource
          .getViewId("mc_forum_thumbnail_img")));
      holder.setTopicLastUpdateTimeText((TextView) convertView
          .findViewById(resource
              .getViewId("mc_forum_last_update_time_text")));
      holder.setTopicPublishUserText((TextView) convertView
          .findViewById(resource
              .getViewId("mc_forum_nickname_text")));
      holder.setTopicReplyHitText((TextView) convertView.findViewById(resource
          .getViewId("mc_forum_reply_hit_text")));
      holder.setTopicTitleText((TextView) convertView.findViewById(resource
          .getViewId("mc_forum_topic_title_text")));
      holder.setTopicItemBox((RelativeLayout) convertView
          .findViewById(resource.getViewId("mc_forum_topic_item_box")));
      // Only the description layout has location and subject views; without `isDesc` these holder
      // fields stay unset.
      if(isDesc){
        holder.setLocationBox((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_location_box")));
        holder.setLocationText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_location_text")));
        holder.setTopicSubjectText((TextView) convertView
                .findViewById(resource.getViewId("mc_forum_topic_content")));
      }

      holder.setDingImg((ImageView) convertView.findViewById(resource
          .getViewId("mc_forum_ding_img")));
      holder.setJingImg((ImageView) convertView.findViewById(resource
          .getViewId("mc_forum_jing_img")));
      holder.setTopicCommentsText((TextView) convertView.findViewById(resource
              .getViewId("mc_forum_reply_comments_text")));
      holder.setCommentImg((ImageView) convertView.findViewById(resource
              .getViewId("mc_forum_comments_img")));
      holder.setHitImg((ImageView) convertView.findViewById(resource
              .getViewId("mc_forum_hits_img")));
    }
  }

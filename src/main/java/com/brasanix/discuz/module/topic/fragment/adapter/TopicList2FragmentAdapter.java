/*
 * Binds topic and announcement models into rows of a topic list, using one of two row layouts
 * chosen by isDesc. getView takes the model at the given position and gets a row from
 * getTopicConvertView, which reuses a recycled row or inflates a new one and fills its holder
 * through initTopicAdapterHolder. Announcements and ordinary topics then set different views on
 * that row, and both end with a title whose leading marker text is coloured. isDesc decides both
 * the layout that is inflated and which holder views are looked up, so the binding code checks
 * isDesc before it touches those views.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.activity.utils.MCFaceUtil;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.topic.fragment.activity.TopicListActivty;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList2FragmentAdapterHolder;
import com.brasanix.lowest.android.ui.utils.MCColorUtil;
import com.brasanix.lowest.android.ui.utils.MCStringBundleUtil;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;

public class TopicList2FragmentAdapter extends BaseTopicListFragmentAdapter {
	
	public TopicList2FragmentAdapter(Activity activity, String boardName) {
		super(activity, boardName);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		final TopicModel topicModel = this.getTopicList().get(position);
		View topicConvertView = getTopicConvertView(convertView);
		TopicList2FragmentAdapterHolder holder = (TopicList2FragmentAdapterHolder)topicConvertView.getTag();
		// signStr collects the marker text placed before the title; its length later sets how many
		// leading characters get the marker colour.
		String signStr = "";
		
		if (topicModel instanceof AnnoModel) {
			AnnoModel annoModel = (AnnoModel)topicModel;
			signStr = resource.getString("mc_forum_announce_mark");
			
			// Only a non-negative start date is formatted; otherwise the text is cleared so a
			// recycled row does not keep an earlier time.
			if (annoModel.getAnnoStartDate()>= 0) {
				holder.getLastTimetext().setText(DateUtil.getFormatTimeByWord(resource, annoModel.getAnnoStartDate(), "yyyy-MM-dd HH:mm"));
			} else {
				holder.getLastTimetext().setText("");
			}
			
			// Announcements put the author in the board-name slot, centred vertically, while
			// topics right-align the user name, so gravity is set in both branches for recycled
			// rows.
			holder.getBoardNameText().setGravity(Gravity.CENTER_VERTICAL);
			holder.getBoardNameText().setText(annoModel.getAuthor());
			// Counters and icons are hidden because this recycled row may have been showing a
			// topic with them visible.
			holder.getCommentTimesBox().setVisibility(View.GONE);
			holder.getReadTimesBox().setVisibility(View.GONE);
			holder.getTopIconImage().setVisibility(View.GONE);
			holder.getEssenceImage().setVisibility(View.GONE);
			
			// The content and location views are only looked up for the isDesc layout, so
			// touching them otherwise would hit a null.
			if (isDesc) {
				holder.getContentText().setVisibility(View.GONE);
				holder.getLocationBox().setVisibility(View.GONE);
			}
			holder.getPicImg().setVisibility(View.GONE);
		} else {
			// The topic branch turns back on the views that the announcement branch may have
			// hidden on this same recycled row.
			holder.getPicImg().setVisibility(View.VISIBLE);
			holder.getTopIconImage().setVisibility(View.GONE);
			holder.getCommentTimesBox().setVisibility(View.VISIBLE);
			holder.getReadTimesBox().setVisibility(View.VISIBLE);
			holder.getLastTimetext().setText(DateUtil.getFormatTimeByWord(resource, topicModel.getLastReplyDate(), "yyyy-MM-dd HH:mm"));
			holder.getTopIconImage().setVisibility(View.GONE);
			
			// The pinned icon appears only when the host is TopicListActivty and top equals 1;
			// every other case hides it.
			if (activity instanceof TopicListActivty) {
				if (topicModel.getTop() == 1){
					holder.getTopIconImage().setVisibility(View.VISIBLE);
				}else{
					holder.getTopIconImage().setVisibility(View.GONE);
				}
			}else{
				holder.getTopIconImage().setVisibility(View.GONE);
			}
			if (topicModel.getEssence() == 1){
				holder.getEssenceImage().setVisibility(View.VISIBLE);
			}else{
				holder.getEssenceImage().setVisibility(View.GONE);
			}
			
			// Markers are appended hot first, then poll, so a topic with both flags gets the hot
			// mark followed by the poll mark.
			if (topicModel.getHot() == 1) {
				signStr += resource.getString("mc_forum_hot_posts_mark");
			}
			
			if (topicModel.getVote() == 1) {
				signStr += resource.getString("mc_forum_poll_mark");
			}
			
			if (isDesc) {
				
				// The location box appears only when there is a location and a non-negative
				// distance.
				if (!StringUtil.isEmpty(topicModel.getLocation()) && topicModel.getDistance() >= 0) {
					holder.getLocationBox().setVisibility(View.VISIBLE);
					
					// distances under one kilometre are shown in metres
					int distance = (int)(topicModel.getDistance() / 1000);
					String distanceText;
					// The integer division truncates, so 850 gives 0 and falls back to the metre
					// string with 850, while 2500 gives 2 and uses the kilometre string with 2.
					if (distance == 0) {
						distance = (int)(topicModel.getDistance());
						distanceText = TEXT_BLANK + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str1"), distance + "", activity);
					} else {
						distanceText = TEXT_BLANK + MCStringBundleUtil.resolveString(resource.getStringId("mc_forum_surround_distance_str2"), distance + "", activity);
					}
					
					holder.getLocationText().setText(distanceText);
				} else {
					holder.getLocationBox().setVisibility(View.GONE);
				}
				
				// An empty subject clears the text but leaves the view's visibility as it was.
				if (!StringUtil.isEmpty(topicModel.getSubject())) {
					holder.getContentText().setVisibility(View.VISIBLE);
					MCFaceUtil.setStrToFace(holder.getContentText(), topicModel.getSubject(), activity);
				} else {
					holder.getContentText().setText("");
				}
				
			}
			
			// No thumbnail is shown when the path is empty, equals the base request URL string, or
			// is the literal text "null".
			if (StringUtil.isEmpty(topicModel.getPicPath())|| topicModel.getPicPath().equals(
					resource.getString("mc_discuz_base_request_url")) || topicModel.getPicPath().equals("null")) {
				holder.getPicImg().setVisibility(View.GONE);
			} else {
				// In the description layout the image spans the display width with a height of
				// width/2.2, e.g. 1080 gives 490; the layout params must be
				// RelativeLayout.LayoutParams for this cast.
				if (isDesc) {
					int width = PhoneUtil.getDisplayWidth(activity);
					int height = (int)(width/2.2);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getPicImg().getLayoutParams();
					lp.height = height;
					lp.width = width;
					holder.getPicImg().setLayoutParams(lp);
				}
				updateThumbnailImage(topicModel.getPicPath(), holder.getPicImg());
			}
			
			holder.getBoardNameText().setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL);
			holder.getBoardNameText().setText(topicModel.getUserName());
			
			// Reply counts above 9999 are capped in the display: 10000 shows "9999+", while 9999
			// shows as is.
			if (topicModel.getReplies() > 9999) {
				holder.getCommentTimes().setText("9999+");
			} else {
				holder.getCommentTimes().setText(topicModel.getReplies() + "");
			}
			
			holder.getReadTimes().setText(topicModel.getHits() + "");
			
		}
		
		// For a hot topic the title is the hot mark followed by the title, and characters 0 to
		// signEndPosition get the colour; with no marker the coloured range is empty.
		String titleStr = signStr + topicModel.getTitle();
		int signEndPosition = signStr.length();
		
		holder.getTopicTitleText().setText(titleStr);
		MCColorUtil.setTextViewPart(activity, holder.getTopicTitleText(), titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");
		updateViewActions(topicConvertView, topicModel);
		
		return topicConvertView;
	}

	@Override
	View getTopicConvertView(View convertView) {
		TopicList2FragmentAdapterHolder holder;
		if (convertView == null) {
			if (isDesc) {
				convertView = inflater.inflate(resource.getLayoutId("topic2_list_item"), null);
			} else {
				convertView = inflater.inflate(resource.getLayoutId("topic2_list_none_desc_item"), null);
			}
			
			holder = new TopicList2FragmentAdapterHolder();
			initTopicAdapterHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (TopicList2FragmentAdapterHolder) convertView.getTag();
		}

		// A recycled view with no tag also gets a freshly inflated row, so the caller never reads
		// a null holder.
		if (holder == null) {
			if (isDesc) {
				convertView = inflater.inflate(resource.getLayoutId("topic2_list_item"), null);
			} else {
				convertView = inflater.inflate(resource.getLayoutId("topic2_list_none_desc_item"), null);
			}
			
			holder = new TopicList2FragmentAdapterHolder();
			initTopicAdapterHolder(convertView, holder);
			convertView.setTag(holder);
		}
		
		return convertView;
	}

	/**
	 * Looks up each row view into the holder; the location and content views exist only in the
	 * description layout, so without isDesc those holder fields stay unset.
	 */
	private void initTopicAdapterHolder(View convertView, TopicList2FragmentAdapterHolder holder) {
		holder.setTopicTitleText((TextView)convertView.findViewById(resource.getViewId("mc_forum_topic_title")));
		holder.setBoardNameText((TextView)convertView.findViewById(resource.getViewId("mc_forum_board_name")));
		holder.setLastTimetext((TextView)convertView.findViewById(resource.getViewId("mc_forum_topic_time")));
		holder.setPicImg((ImageView)convertView.findViewById(resource.getViewId("mc_forum_thumbnail_img")));
		holder.setTopIconImage((ImageView)convertView.findViewById(resource.getViewId("mc_forum_top_icon_img")));
		holder.setEssenceImage((ImageView)convertView.findViewById(resource.getViewId("mc_forum_essence_icon_img")));
		
		if (isDesc) {
			holder.setLocationBox((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_location_box")));
			holder.setLocationText((TextView)convertView.findViewById(resource.getViewId("mc_forum_location_text")));
			holder.setContentText((TextView)convertView.findViewById(resource.getViewId("mc_forum_topic_content")));
		}
		
		holder.setCommentTimesBox((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_conmment_times_box")));
		holder.setReadTimesBox((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_read_times_box")));
		holder.setCommentTimes((TextView)convertView.findViewById(resource.getViewId("mc_forum_conmment_times")));
		holder.setReadTimes((TextView)convertView.findViewById(resource.getViewId("mc_forum_read_times")));
	}
}

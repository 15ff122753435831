/*
 * Fills rows of a moments-style topic feed, one model per row. initViewDatas handles two kinds of
 * row: announcements get a coloured marker title, author, start time and a click that opens
 * AnnounceDetailActivity with the announcement id. Other topics, whose tag is a
 * BaseMomentsFragmentAdapterHolder, get the shared fields from initCommonView, then location,
 * name, gender, subject, time, image grid and counts. initActions then wires the icon, praise,
 * reply and row clicks.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.discuz.activity.utils.MCTouchUtil;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.topic.detail.fragment.activity.AnnounceDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.android.ui.utils.MCColorUtil;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.List;

public class TopicMomentsFragmentAdapter extends BaseMomentsFragmentAdapter {

	public TopicMomentsFragmentAdapter(Context context, List<TopicModel> list) {
		super(context, list);
	}

	@Override
	protected void initViewDatas(View convertView, final TopicModel data, int position) {

		// Without a view or a holder tag there is nothing to bind, so the method returns.
		if (convertView == null || convertView.getTag() == null) return;
		
		if (data instanceof AnnoModel) {
			final AnnoModel annoModel = (AnnoModel)data;
			// Announcement rows are expected to carry a TopicList1FragmentAdapterHolder as their
			// tag.
			TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder)convertView.getTag();
			
			String signStr = resource.getString("mc_forum_announce_mark");
			
			holder.getTopicPublishUserText().setText(annoModel.getAuthor());
			// A negative start date leaves the time blank, so a recycled row does not keep an
			// earlier value.
			if (annoModel.getAnnoStartDate() >= 0) {
				holder.getTopicLastUpdateTimeText().setText(DateUtil.getFormatTimeByWord(resource, annoModel.getAnnoStartDate(), "yyyy-MM-dd HH:mm"));
			} else {
				holder.getTopicLastUpdateTimeText().setText("");
			}
			
			String titleStr = signStr + data.getTitle();
			int signEndPosition = signStr.length();
			holder.getTopicTitleText().setText(titleStr);
			MCColorUtil.setTextViewPart(context, holder.getTopicTitleText(), titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");
			
		    // The listener is replaced on each bind, so a recycled row opens the announcement it
		    // currently shows.
		    convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context.getApplicationContext(), AnnounceDetailActivity.class);
                    intent.putExtra("annoId", ((AnnoModel)data).getAnnoId());
                    context.startActivity(intent);
                }
            });  
            
		} else if (convertView.getTag() instanceof BaseMomentsFragmentAdapterHolder) {
			BaseMomentsFragmentAdapterHolder holder = (BaseMomentsFragmentAdapterHolder)convertView.getTag();
	
			initCommonView(holder, data, position);
			
			// Location is hidden first and shown only for a non-empty location, clearing whatever
			// a recycled row showed before.
			holder.getLocationText().setVisibility(View.GONE);
			holder.getPraiseBtn().setVisibility(View.VISIBLE);
			holder.getReplyBtn().setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(data.getLocation())) {
				holder.getLocationText().setVisibility(View.VISIBLE);
				holder.getLocationText().setText(data.getLocation());
			}
			
			holder.getNameText().setText(data.getUserName());
			setGenderText(holder.getGenderText(), data.getGender());
	
			if (StringUtil.isEmpty(data.getSubject())) {
				holder.getContentText().setText("");
			} else {
				holder.getContentText().setText(data.getSubject());
			}
			
			if (data.getLastReplyDate() >= 0) {
				holder.getTimeText().setText(DateUtil.getFormatTimeByWord(resource, data.getLastReplyDate(), "yyyy-MM-dd HH:mm"));
			} else {
				holder.getTimeText().setText("");
			}
			
			// With no images the grid is emptied, hidden and given reset layout params from
			// getResetLayoutParams(0), so no images from an earlier topic remain.
			if (ListUtils.isEmpty(data.getImageList())) {
				holder.getMomentsView().removeAllViews();
				holder.getMomentsView().setVisibility(View.GONE);
				holder.getMomentsView().setLayoutParams(holder.getMomentsView().getResetLayoutParams(0));
			} else {
				holder.getMomentsView().setVisibility(View.VISIBLE);
				holder.getMomentsView().updateViews(data.getImageList(), position);
			}
			
			holder.getPraiseText().setText(data.getRecommendAdd() + "");
			holder.getReplyText().setText(data.getReplies() + "");
			
			MCTouchUtil.createTouchDelegate(holder.getPraiseBtn(), 10);
			MCTouchUtil.createTouchDelegate(holder.getReplyBtn(), 10);
			initActions(holder, data);
		}
	}
	
	/**
	 * Icon, praise and reply clicks go to inherited helpers; a click on the row opens
	 * TopicDetailActivity with board id, board name, topic id and the style "noTitle".
	 */
	private void initActions(final BaseMomentsFragmentAdapterHolder holder, final TopicModel data) {
		userIconClick(holder.getIconImg(), data);
		praiseClick(holder.getPraiseBtn(), holder.getPraiseText(), data);
		replyClick(holder.getReplyBtn(),data);
		
		holder.getLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(), TopicDetailActivity.class);
				intent.putExtra("boardId", data.getBoardId());
				intent.putExtra("boardName", data.getBoardName());
				intent.putExtra("topicId", data.getTopicId());
				intent.putExtra("style", "noTitle");
				context.startActivity(intent);
			}
		});
	}

}

/*
 * Fills rows of a big-picture topic list, reading each row's view holder from its tag.
 * Announcements show the author, the start time and a title with a coloured announcement mark, and
 * open announcement detail when clicked. Other topics fill a big-picture holder with user, gender,
 * subject text, preview image, last reply time and reply and praise counts. `initActions` then
 * wires the avatar, praise, reply, share and whole-row clicks. Rows with no view or no holder tag
 * are left untouched.
 */
package com.brasanix.discuz.module.topic.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.topic.detail.fragment.activity.AnnounceDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseBigPicFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.android.ui.utils.MCColorUtil;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.List;

public class TopicBigPicFragmentAdapter extends BaseBigPicFragmentAdapter {

	public TopicBigPicFragmentAdapter(Context context, List<TopicModel> datas) {
		super(context, datas);
	}

	@Override
	protected void initViewDatas(View convertView, final TopicModel data,
	        int position) {
		 // Rows lacking a view or a holder tag are skipped entirely, so nothing is bound on them.
		 if(convertView!=null&&convertView.getTag()!=null) {
		if (data instanceof AnnoModel) {
			final AnnoModel annoModel = (AnnoModel) data;
			// Announcement rows must carry a `TopicList1FragmentAdapterHolder` tag; any other
			// holder type makes this cast throw `ClassCastException`.
			final TopicList1FragmentAdapterHolder holder = (TopicList1FragmentAdapterHolder) convertView
			        .getTag();
			String signStr = resource.getString("mc_forum_announce_mark");
			holder.getTopicPublishUserText().setText(annoModel.getAuthor());
			// A negative start date means none and blanks the time; zero is still formatted.
			if (annoModel.getAnnoStartDate() >= 0) {
				holder.getTopicLastUpdateTimeText().setText(
				        DateUtil.getFormatTimeByWord(resource,
				                annoModel.getAnnoStartDate(),"yyyy-MM-dd HH:mm"));
			} else {
				holder.getTopicLastUpdateTimeText().setText("");
			}
			String titleStr = signStr + data.getTitle();
			// The mark occupies characters 0 to its length, and only that range gets the highlight
			// colour; a four-character mark colours indices 0–3.
			final int signEndPosition = signStr.length();
			holder.getTopicTitleText().setText(titleStr);
			MCColorUtil.setTextViewPart(context, holder.getTopicTitleText(),
			        titleStr, 0, signEndPosition, "mc_forum_text6_normal_color");
			
			convertView.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(context.getApplicationContext(), AnnounceDetailActivity.class);
	                intent.putExtra("annoId", ((AnnoModel)data).getAnnoId());
	                context.startActivity(intent);
	            }
	        });
			// Returning here keeps the ordinary-topic binding below from running on announcement
			// rows.
			return;
		} else {
		 	// Topic rows whose tag is some other holder type are left unbound.
		 	if(convertView.getTag() instanceof BaseBigPicFragmentAdapterHolder){
		BaseBigPicFragmentAdapterHolder holder = (BaseBigPicFragmentAdapterHolder) convertView.getTag();
		initCommonView(holder, data, position);
		holder.getUserNameText().setText(data.getUserName());
		setGenderText(holder.getGenderText(), data.getGender());
		holder.getFunctionBox().setVisibility(View.VISIBLE);
		// Empty subject hides the text view so no stale content from a recycled row remains.
		if(!StringUtil.isEmpty(data.getSubject())){
			holder.getContentText().setVisibility(View.VISIBLE);
			holder.getContentText().setText(data.getSubject());
		}else{
			holder.getContentText().setVisibility(View.GONE);
		}
		
        if (!StringUtil.isEmpty(data.getPicPath())) {
            holder.getContentImg().setVisibility(View.VISIBLE);
            // Loads the preview-sized variant of the picture URL rather than the full image.
            loadImage(holder.getContentImg(), AsyncTaskLoaderImage.formatUrl(data.getPicPath(), "brasanixSmallPreview"), 0);
        } else {
            // Clearing the bitmap as well as hiding it stops a recycled row from flashing an old
            // picture when shown again.
            holder.getContentImg().setImageBitmap(null);
            holder.getContentImg().setVisibility(View.GONE);
        }

        // Same rule as announcements: negative dates blank the time text.
        if (data.getLastReplyDate() >= 0) {
			holder.getTimeText().setText(
			        DateUtil.getFormatTimeByWord(resource,
			                data.getLastReplyDate(),"yyyy-MM-dd HH:mm"));
		} else {
			holder.getTimeText().setText("");
		}
		setTextViewData(holder.getReplyText(), data.getReplies());
		setTextViewData(holder.getPraiseText(), data.getRecommendAdd());
		initActions(holder, data);
		 	}
		}
	  }
	}

	/**
	 * Wires every tappable part of a topic row; called on each bind, so listeners always refer to
	 * the current topic.
	 */
	private void initActions(BaseBigPicFragmentAdapterHolder holder,
	        final TopicModel data) {
		userIconClick(holder.getUserIcon(), data);
		
		praiseClick(holder.getPraiseLayout(), holder.getPraiseBtn(), holder.getPraiseText(),
		        data);
		
		replyClick(holder.getReplyLayout(), data);
		
		shareClick(holder.getShareLayout(),data);
		
		holder.getLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(),TopicDetailActivity.class);
				intent.putExtra("boardId",data.getBoardId());
				intent.putExtra("boardName",data.getBoardName());
				intent.putExtra("topicId",data.getTopicId());
				// This adapter always requests the "noTitle" style, unlike the "flat" or "card"
				// styles used by list adapters.
				intent.putExtra("style", "noTitle");
				context.startActivity(intent);
			}
		});
	}

	
}

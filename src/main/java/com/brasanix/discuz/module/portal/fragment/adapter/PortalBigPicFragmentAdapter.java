/*
 * Binds one topic or article to a recycled big-picture row and makes a tap on the row open the
 * matching detail screen. initViewDatas takes the holder stored in the row's tag and lets
 * inherited helpers set up the common parts and the icon, praise, reply and share actions. It then
 * fills in the name, subject, preview image, time and counts itself. A row tap is routed by source
 * type: topics open the topic detail screen, and news items open the article screen, or a web view
 * when a redirect URL is set.
 */
package com.brasanix.discuz.module.portal.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseBigPicFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseBigPicFragmentAdapterHolder;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.List;

public class PortalBigPicFragmentAdapter extends BaseBigPicFragmentAdapter{

    public PortalBigPicFragmentAdapter(Context context,
            List<TopicModel> datas) {
        super(context, datas);
    }

    @Override
    protected void initViewDatas(View convertView, final TopicModel data, int position) {
        // Rows with no tag, or with a holder of another type, are left untouched, so the holder
        // must already be stored in the tag before binding.
        if (convertView != null && convertView.getTag() != null) {
            if (convertView.getTag() instanceof BaseBigPicFragmentAdapterHolder) {
                BaseBigPicFragmentAdapterHolder holder = (BaseBigPicFragmentAdapterHolder) convertView.getTag();
                initCommonView(holder, data, position);
                userIconClick(holder.getUserIcon(), data);
                praiseClick(holder.getPraiseLayout(),holder.getPraiseBtn(), holder.getPraiseText(), data);
                replyClick(holder.getReplyLayout(), data);
                shareClick(holder.getShareLayout(), data);
                holder.getUserNameText().setText(data.getUserName());
                setGenderText(holder.getGenderText(), data.getGender());
                // Set visible on every bind, so a recycled row never keeps another visibility.
                holder.getFunctionBox().setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(data.getSubject())) {
                    holder.getContentText().setVisibility(View.VISIBLE);
                    holder.getContentText().setText(data.getSubject());
                } else {
                    holder.getContentText().setVisibility(View.GONE);
                }
                
                // Each branch sets both visibility and content, so a recycled row never keeps the
                // previous item's picture; before loading, the path is rewritten by formatUrl with
                // the "brasanixSmallPreview" key.
                if (!StringUtil.isEmpty(data.getPicPath())) {
                    holder.getContentImg().setVisibility(View.VISIBLE);
                    loadImage(holder.getContentImg(), AsyncTaskLoaderImage.formatUrl(data.getPicPath(), "brasanixSmallPreview"), 0);
                }else
                {
                    holder.getContentImg().setImageBitmap(null);
                    holder.getContentImg().setVisibility(View.GONE);
                }
                // A negative date shows blank text, while zero and above are formatted by DateUtil
                // with the "yyyy-MM-dd HH:mm" pattern.
                if(data.getLastReplyDate() >= 0){
                    holder.getTimeText().setText(DateUtil.getFormatTimeByWord(resource, data.getLastReplyDate(), "yyyy-MM-dd HH:mm"));
                }else
                {
                    holder.getTimeText().setText("");
                 
                }
                
                setTextViewData(holder.getReplyText(), data.getReplies());
                setTextViewData(holder.getPraiseText(), data.getRecommendAdd());
                // Each bind replaces the previous listener, so a recycled row opens the item it
                // now shows; data is final so that the anonymous listener can capture it.
                holder.getLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A "topic" item opens topic detail with its board id, board name, topic
                        // id and the style "noTitle"; any source type other than "topic" or "news"
                        // does nothing on tap.
                        if (data != null
                                && data.getSourceType().equals("topic")) {
                            Intent intent = new Intent(context.getApplicationContext(),
                                    TopicDetailActivity.class);
                            intent.putExtra("boardId", data.getBoardId());
                            intent.putExtra("boardName", data.getBoardName());
                            intent.putExtra("topicId", data.getTopicId());
                            intent.putExtra("style", "noTitle");
                            context.startActivity(intent);
                        } else if (data != null
                                && data.getSourceType().equals("news")) {
                            // A news item with no redirect URL opens the article screen and passes
                            // its topic id as "aid".
                            if (StringUtil.isEmpty(data.getRedirectUrl())) {
                                Intent intent = new Intent(context.getApplicationContext(),
                                        ArticleDetailActivity.class);
                                intent.putExtra("aid",
                                        data.getTopicId());
                                context.startActivity(intent);
                            } else {
                                String url = data.getRedirectUrl();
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
            }
        }
    }
    
}

/*
 * Binds one topic or article to a recycled moments-style row, showing the author, gender,
 * location, subject, time, an image grid and the praise and reply counts. initViewDatas takes the
 * holder from the row tag and sets every field explicitly, so no value from an item shown earlier
 * survives recycling. It then hands the icon, praise and reply handling to inherited helpers. A
 * row tap opens topic detail, article detail or a web view, chosen by source type and redirect
 * URL.
 */
package com.brasanix.discuz.module.portal.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.activity.utils.MCTouchUtil;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseMomentsFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.List;

public class PortalMomentsFragmentAdapter extends BaseMomentsFragmentAdapter {

    
    public PortalMomentsFragmentAdapter(Context context,
            List<TopicModel> datas) {
        super(context, datas);
    }

    @Override
    protected void initViewDatas(View convertView, final TopicModel data, int position) {
        // Binding happens only when the tag holds a moments holder; any other row is skipped
        // without changes.
        if (convertView != null && convertView.getTag() != null) {
            if (convertView.getTag() instanceof BaseMomentsFragmentAdapterHolder) {
                BaseMomentsFragmentAdapterHolder holder = (BaseMomentsFragmentAdapterHolder) convertView.getTag();
                
                // The praise and reply buttons are made visible again on each bind, so whatever
                // state a recycled row had before, both show.
                holder.getPraiseBtn().setVisibility(View.VISIBLE);
                holder.getReplyBtn().setVisibility(View.VISIBLE);
                holder.getNameText().setText(data.getUserName());
                
                setGenderText(holder.getGenderText(), data.getGender());
                // Location is hidden when empty and shown again otherwise, as views are recycled.
                if(StringUtil.isEmpty(data.getLocation())){
                    holder.getLocationText().setVisibility(View.GONE);
                }else{
                    holder.getLocationText().setVisibility(View.VISIBLE);
                    holder.getLocationText().setText(data.getLocation());
                }
    
                // An empty subject clears the text but keeps the view in place.
                if (StringUtil.isEmpty(data.getSubject())) {
                    holder.getContentText().setText("");
                } else {
                    holder.getContentText().setText(data.getSubject());
                }
                // Negative dates are shown as blank; other values are formatted by DateUtil with
                // the "yyyy-MM-dd HH:mm" pattern.
                if (data.getLastReplyDate() >= 0) {
                    holder.getTimeText().setText(
                            DateUtil.getFormatTimeByWord(resource,
                                    data.getLastReplyDate(), "yyyy-MM-dd HH:mm"));
                } else {
                    holder.getTimeText().setText("");
                }
                
                // With no images, the grid's child views are removed, the grid is hidden and it
                // gets reset layout params built from 0, so a recycled row drops the previous
                // item's images and size. Otherwise updateViews receives the list together with
                // the row position.
                if (ListUtils.isEmpty(data.getImageList())) {
                    holder.getMomentsView().removeAllViews();
                    holder.getMomentsView().setVisibility(View.GONE);
                    holder.getMomentsView().setLayoutParams(holder.getMomentsView().getResetLayoutParams(0));
                } else {
                    holder.getMomentsView().setVisibility(View.VISIBLE);
                    holder.getMomentsView().updateViews(data.getImageList(), position);
                }
                initCommonView(holder, data, position);
                userIconClick(holder.getIconImg(), data);
                praiseClick(holder.getPraiseBtn(), holder.getPraiseText(), data);
                replyClick(holder.getReplyBtn(), data);
                // Concatenating with an empty string turns each count into text; passing an int
                // straight to TextView.setText would be read as a string resource id.
                holder.getPraiseText().setText("" + data.getRecommendAdd());
                holder.getReplyText().setText("" + data.getReplies());
                // This runs on every bind, recycled rows included, passing each button with the
                // value 10.
                MCTouchUtil.createTouchDelegate(holder.getPraiseBtn(),10);
                MCTouchUtil.createTouchDelegate(holder.getReplyBtn(),10);
                
                // Each bind replaces the previous listener, so the tap always refers to the data
                // now bound to this row.
                holder.getLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A "topic" item opens topic detail with its board id, board name, topic
                        // id and the fixed style "noTitle"; source types other than "topic" and
                        // "news" do nothing.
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
                            // With no redirect URL, a news item opens the article screen, passing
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

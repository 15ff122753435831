/*
 * Holds references to eight views of one portal list item: two images (preview and top icon), text
 * views for title, hits, replies, subject and time, and the enclosing layout box. Each field is
 * reached only through its paired getter and setter. The class never creates or fills views, so
 * each getter returns null until its setter has been called.
 */
package com.brasanix.discuz.module.portal.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PortalListAdapterHolder {

    private ImageView     previewImage;
    private ImageView     topIconImage;
    private TextView      topicTitleText;
    
    private TextView topicHitText;
 // 本类别的主题回复数
    private TextView      topicReplyText;
    
    private TextView      topicSubjectText;
    /**
     * Unlike the other fields, this is a layout container rather than a single image or text view.
     */
    private RelativeLayout topicItemBox;
    private TextView timeText;
    
    
    
    
    
    
	public TextView getTopicReplyText() {
        return topicReplyText;
    }
    /**
     * Setters store the reference as given without a null check, so passing null clears it.
     */
    public void setTopicReplyText(TextView topicReplyText) {
        this.topicReplyText = topicReplyText;
    }
    public ImageView getPreviewImage() {
        return previewImage;
    }
    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }
    public ImageView getTopIconImage() {
        return topIconImage;
    }
    public void setTopIconImage(ImageView topIconImage) {
        this.topIconImage = topIconImage;
    }
    public TextView getTopicHitText() {
        return topicHitText;
    }
    public void setTopicHitText(TextView topicHitText) {
        this.topicHitText = topicHitText;
    }
    public TextView getTopicTitleText() {
        return topicTitleText;
    }
    public void setTopicTitleText(TextView topicTitleText) {
        this.topicTitleText = topicTitleText;
    }
    public TextView getTopicSubjectText() {
        return topicSubjectText;
    }
    public void setTopicSubjectText(TextView topicSubjectText) {
        this.topicSubjectText = topicSubjectText;
    }
    public RelativeLayout getTopicItemBox() {
        return topicItemBox;
    }
    public void setTopicItemBox(RelativeLayout topicItemBox) {
        this.topicItemBox = topicItemBox;
    }
    public TextView getTimeText() {
        return timeText;
    }
    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }
    
    
    
    
    
    
}

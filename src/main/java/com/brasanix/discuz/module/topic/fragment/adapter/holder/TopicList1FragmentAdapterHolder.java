/*
 * Holds references to the widgets of one topic-list item, so code that fills the item can reach
 * them through getters. All fourteen fields start as null and change only through their setters.
 * Each getter returns exactly what its setter stored last. The class keeps no other state and
 * imposes no call order.
 */
package com.brasanix.discuz.module.topic.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Java supplies the only constructor here, so a fresh instance returns null from every getter
 * until the matching setter runs.
 */
public class TopicList1FragmentAdapterHolder {

	/**
	 * The subject and title are separate TextView fields, so each must be set on its own.
	 */
	private TextView topicSubjectText;
	private RelativeLayout topicItemBox;
	private TextView topicTitleText;
	private TextView topicLastUpdateTimeText;
	/**
	 * topicReplyHitText and topicCommentsText are two distinct TextViews, and setting one leaves
	 * the other unchanged.
	 */
	private TextView topicReplyHitText;
	private TextView topicPublishUserText;
	private ImageView previewImage;
	/**
	 * The location box and its text are stored separately, so setting one leaves the other null.
	 */
	private LinearLayout locationBox;
	private TextView locationText;
	/**
	 * dingImg, jingImg, hitImg, commentImg and previewImage all share the type ImageView, so
	 * swapping two arguments still compiles and goes unnoticed.
	 */
	private ImageView dingImg;
	private ImageView jingImg;
	private TextView  topicCommentsText;
	private ImageView hitImg;
	private ImageView commentImg;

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

	public TextView getTopicTitleText() {
		return topicTitleText;
	}

	public void setTopicTitleText(TextView topicTitleText) {
		this.topicTitleText = topicTitleText;
	}

	public TextView getTopicLastUpdateTimeText() {
		return topicLastUpdateTimeText;
	}

	public void setTopicLastUpdateTimeText(TextView topicLastUpdateTimeText) {
		this.topicLastUpdateTimeText = topicLastUpdateTimeText;
	}

	public TextView getTopicReplyHitText() {
		return topicReplyHitText;
	}

	public void setTopicReplyHitText(TextView topicReplyHitText) {
		this.topicReplyHitText = topicReplyHitText;
	}

	public TextView getTopicPublishUserText() {
		return topicPublishUserText;
	}

	public void setTopicPublishUserText(TextView topicPublishUserText) {
		this.topicPublishUserText = topicPublishUserText;
	}

	public ImageView getPreviewImage() {
		return previewImage;
	}

	/**
	 * Stores the argument as given, null included, replacing any earlier image reference.
	 */
	public void setPreviewImage(ImageView previewImage) {
		this.previewImage = previewImage;
	}

	public LinearLayout getLocationBox() {
		return locationBox;
	}

	public void setLocationBox(LinearLayout locationBox) {
		this.locationBox = locationBox;
	}

	public TextView getLocationText() {
		return locationText;
	}

	public void setLocationText(TextView locationText) {
		this.locationText = locationText;
	}

	public ImageView getDingImg() {
		return dingImg;
	}

	public void setDingImg(ImageView dingImg) {
		this.dingImg = dingImg;
	}

	public ImageView getJingImg() {
		return jingImg;
	}

	public void setJingImg(ImageView jingImg) {
		this.jingImg = jingImg;
	}

	public TextView getTopicCommentsText() {
		return topicCommentsText;
	}

	public void setTopicCommentsText(TextView topicCommentsText) {
		this.topicCommentsText = topicCommentsText;
	}

	public ImageView getCommentImg() {
		return commentImg;
	}

	public void setCommentImg(ImageView commentImg) {
		this.commentImg = commentImg;
	}

	/**
	 * Returns null until setHitImg has been called.
	 */
	public ImageView getHitImg() {
		return hitImg;
	}

	public void setHitImg(ImageView hitImg) {
		this.hitImg = hitImg;
	}
	
	
}

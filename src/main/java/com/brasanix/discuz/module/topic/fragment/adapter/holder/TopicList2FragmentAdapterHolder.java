/*
 * Holds references to the widgets of one topic-list item that also shows a board name and content
 * text, so code that fills the item can reach them through getters. All thirteen fields start as
 * null and change only through their setters. Each getter returns the reference stored last. The
 * class keeps no other state and imposes no call order.
 */
package com.brasanix.discuz.module.topic.fragment.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Java supplies the only constructor, so every getter returns null until its setter runs.
 */
public class TopicList2FragmentAdapterHolder {

	private TextView topicTitleText;
	private TextView contentText;
	private TextView boardNameText;
	/**
	 * The field and its accessors keep the lowercase 't' in "text", so a search for "TimeText"
	 * will not find them.
	 */
	private TextView lastTimetext;
	private ImageView picImg;
	/**
	 * picImg, topIconImage and essenceImage are all ImageView, so mixing them up in setter calls
	 * still compiles.
	 */
	private ImageView topIconImage;
	private ImageView essenceImage;
	private LinearLayout locationBox;
	private TextView locationText;
	/**
	 * commentTimes and readTimes are TextViews, each paired with its own LinearLayout box field,
	 * and setting a text leaves its box unchanged.
	 */
	private TextView commentTimes;
	private TextView readTimes;
	private LinearLayout readTimesBox;
	private LinearLayout commentTimesBox;
	

	public TextView getTopicTitleText() {
		return topicTitleText;
	}

	public void setTopicTitleText(TextView topicTitleText) {
		this.topicTitleText = topicTitleText;
	}

	public TextView getContentText() {
		return contentText;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public TextView getBoardNameText() {
		return boardNameText;
	}

	public void setBoardNameText(TextView boardNameText) {
		this.boardNameText = boardNameText;
	}

	public TextView getLastTimetext() {
		return lastTimetext;
	}

	public void setLastTimetext(TextView lastTimetext) {
		this.lastTimetext = lastTimetext;
	}

	public ImageView getPicImg() {
		return picImg;
	}

	public void setPicImg(ImageView picImg) {
		this.picImg = picImg;
	}

	public ImageView getTopIconImage() {
		return topIconImage;
	}

	public void setTopIconImage(ImageView topIconImage) {
		this.topIconImage = topIconImage;
	}

	public ImageView getEssenceImage() {
		return essenceImage;
	}

	public void setEssenceImage(ImageView essenceImage) {
		this.essenceImage = essenceImage;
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

	public TextView getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(TextView commentTimes) {
		this.commentTimes = commentTimes;
	}

	public TextView getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(TextView readTimes) {
		this.readTimes = readTimes;
	}

	public LinearLayout getReadTimesBox() {
		return readTimesBox;
	}

	/**
	 * Replaces any earlier box reference without a check, and null is accepted.
	 */
	public void setReadTimesBox(LinearLayout readTimesBox) {
		this.readTimesBox = readTimesBox;
	}

	public LinearLayout getCommentTimesBox() {
		return commentTimesBox;
	}

	public void setCommentTimesBox(LinearLayout commentTimesBox) {
		this.commentTimesBox = commentTimesBox;
	}
	
	
}

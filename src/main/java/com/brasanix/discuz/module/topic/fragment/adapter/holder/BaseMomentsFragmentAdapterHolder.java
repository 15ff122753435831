/*
 * Holds references to the widgets of one moments-style item, including a MomentsView, so code that
 * fills the item can reach them through getters. All twelve fields start as null and change only
 * through their setters. Each getter returns the reference stored last. Nothing here checks or
 * links the fields, so the setters can be called in any order.
 */
package com.brasanix.discuz.module.topic.fragment.adapter.holder;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.activity.view.MCHeadIcon;
import com.brasanix.discuz.activity.view.MomentsView;

/**
 * Java supplies the only constructor, so each field of a new instance stays null until its setter
 * is called.
 */
public class BaseMomentsFragmentAdapterHolder {
    /**
     * The root is a RelativeLayout here, unlike the big-picture holder's LinearLayout, so the two
     * holders cannot share one root-setting path.
     */
    private RelativeLayout layout;
    private MCHeadIcon iconImg;
    private TextView nameText;
    private TextView contentText;
    private TextView timeText;
    private TextView locationText;
    private TextView praiseText;
    /**
     * MomentsView is a project view type that this class only keeps a reference to.
     */
    private MomentsView momentsView;
    private ImageButton replyBtn;
    /**
     * This holder has reply and praise buttons but no share button or per-action layout fields.
     */
    private ImageButton praiseBtn;
    private TextView genderText;
    private TextView replyText;

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * Replaces any earlier root without a check and accepts null.
     */
    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public MCHeadIcon getIconImg() {
        return iconImg;
    }

    public void setIconImg(MCHeadIcon iconImg) {
        this.iconImg = iconImg;
    }

    public TextView getNameText() {
        return nameText;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setContentText(TextView contentText) {
        this.contentText = contentText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public void setLocationText(TextView locationText) {
        this.locationText = locationText;
    }

    public TextView getPraiseText() {
        return praiseText;
    }

    public void setPraiseText(TextView praiseText) {
        this.praiseText = praiseText;
    }

    public MomentsView getMomentsView() {
        return momentsView;
    }

    public void setMomentsView(MomentsView momentsView) {
        this.momentsView = momentsView;
    }

    public ImageButton getReplyBtn() {
        return replyBtn;
    }

    public void setReplyBtn(ImageButton replyBtn) {
        this.replyBtn = replyBtn;
    }

    public ImageButton getPraiseBtn() {
        return praiseBtn;
    }

    public void setPraiseBtn(ImageButton praiseBtn) {
        this.praiseBtn = praiseBtn;
    }

    public TextView getGenderText() {
        return genderText;
    }

    public void setGenderText(TextView genderText) {
        this.genderText = genderText;
    }

    /**
     * Returns null until setReplyText has been called.
     */
    public TextView getReplyText() {
        return replyText;
    }

    public void setReplyText(TextView replyText) {
        this.replyText = replyText;
    }
}

/*
 * Holds references to the widgets of one item view, so code that fills the item can reach each
 * widget through a getter instead of looking it up again. Every field starts as null and changes
 * only through its own setter. Each getter returns the reference stored last. No method checks,
 * copies or links one field to another, so the setters can run in any order and any subset of them
 * may be called.
 */
package com.brasanix.discuz.module.topic.fragment.adapter.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.discuz.activity.view.MCHeadIcon;

/**
 * Java supplies the only constructor here, so a new holder has all sixteen widget references set
 * to null until their setters run, and a getter called before its setter returns null.
 */
public class BaseBigPicFragmentAdapterHolder {

    /**
     * The root is typed as LinearLayout, so setLayout only accepts that class or a subclass; the
     * moments holder types its root as RelativeLayout instead.
     */
    private LinearLayout layout;
    /**
     * MCHeadIcon is a project view type that this class only stores and hands back.
     */
    private MCHeadIcon userIcon;
    private TextView userNameText;
    private TextView contentText;
    private ImageView contentImg;
    private TextView timeText;
    /**
     * The three buttons share the type ImageButton, so swapping two of them in setter calls still
     * compiles and goes unnoticed.
     */
    private ImageButton replyBtn;
    private ImageButton praiseBtn;
    private ImageButton shareBtn;
    /**
     * Praise and reply each have a button, a count-style TextView and a LinearLayout, while share
     * has a button and a layout but no TextView.
     */
    private TextView praiseText;
    private TextView replyText;
    private TextView genderText;
    /**
     * This is the only RelativeLayout-typed field in this holder, so setFunctionBox rejects the
     * LinearLayout types used by the fields around it.
     */
    private RelativeLayout functionBox;
    private LinearLayout shareLayout;
    private LinearLayout replyLayout;
    private LinearLayout praiseLayout;


    /**
     * Setters store their argument as given, null included, and overwrite any earlier value
     * without a check.
     */
    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    /**
     * Returns null until setLayout has been called.
     */
    public LinearLayout getLayout() {
        return layout;
    }

    public MCHeadIcon getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(MCHeadIcon userIcon) {
        this.userIcon = userIcon;
    }

    public TextView getUserNameText() {
        return userNameText;
    }

    public void setUserNameText(TextView userNameText) {
        this.userNameText = userNameText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public ImageView getContentImg() {
        return contentImg;
    }

    public void setContentImg(ImageView contentImg) {
        this.contentImg = contentImg;
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setContentText(TextView contentText) {
        this.contentText = contentText;
    }

    public RelativeLayout getFunctionBox() {
        return functionBox;
    }

    public void setFunctionBox(RelativeLayout functionBox) {
        this.functionBox = functionBox;
    }

    public LinearLayout getPraiseLayout() {
        return praiseLayout;
    }

    public void setPraiseLayout(LinearLayout praiseLayout) {
        this.praiseLayout = praiseLayout;
    }

    public LinearLayout getReplyLayout() {
        return replyLayout;
    }

    public void setReplyLayout(LinearLayout replyLayout) {
        this.replyLayout = replyLayout;
    }

    public LinearLayout getShareLayout() {
        return shareLayout;
    }

    public void setShareLayout(LinearLayout shareLayout) {
        this.shareLayout = shareLayout;
    }

    public ImageButton getPraiseBtn() {
        return praiseBtn;
    }

    public void setPraiseBtn(ImageButton praiseBtn) {
        this.praiseBtn = praiseBtn;
    }

    public ImageButton getReplyBtn() {
        return replyBtn;
    }

    public void setReplyBtn(ImageButton replyBtn) {
        this.replyBtn = replyBtn;
    }

    public ImageButton getShareBtn() {
        return shareBtn;
    }

    public void setShareBtn(ImageButton shareBtn) {
        this.shareBtn = shareBtn;
    }

    public TextView getPraiseText() {
        return praiseText;
    }

    public void setPraiseText(TextView praiseText) {
        this.praiseText = praiseText;
    }

    public TextView getReplyText() {
        return replyText;
    }

    public void setReplyText(TextView replyText) {
        this.replyText = replyText;
    }

    public TextView getGenderText() {
        return genderText;
    }

    public void setGenderText(TextView genderText) {
        this.genderText = genderText;
    }
}

/*
 * Gives the topic-detail list adapters shared row behavior: loading and sizing post images, the
 * praise button and its request, the reply, "more" and user-action dialogs, image URL lists for
 * the viewer, and sharing the topic. Subclasses call the protected methods while binding rows, and
 * those methods attach click listeners that start activities or requests later. State kept across
 * rows: sizeMap stores each image URL's computed size, isQueryAuthor switches the user dialog
 * between author-only and all posts, and two dialog builders are reused until onDestroy releases
 * them. initPostsMoreDialog must run before postsMoreDialog is shown, which moreAction does
 * itself.
 */
package com.brasanix.discuz.module.topic.detail.fragment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.android.db.SettingSharePreference;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.android.model.OtherPanelModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.helper.LoginHelper;
import com.brasanix.discuz.base.helper.MCForumLaunchShareHelper;
import com.brasanix.discuz.base.task.BaseRequestCallback;
import com.brasanix.discuz.base.task.SupportAsyncTask;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.person.activity.ReportActivity;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.lowest.android.ui.widget.scaleview.RichImageModel;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;
import com.brasanix.lowest.base.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TopicDetail1CommonAdapter extends TopicDetail1BaseAdapter {
    /**
     * Set when the user picks the author-only or show-all item in the user-function dialog. It
     * decides which of those two items that dialog offers next, and it is the value passed to
     * listener.authorClick.
     */
    private boolean isQueryAuthor = false;

    /**
     * Built in the constructor from the application context rather than from the context the
     * adapter was given.
     */
    protected PostsService postsService;

    /**
     * Replaced on every praise click, so it only refers to the request started most recently.
     */
    protected SupportAsyncTask supportAsyncTask;
    /**
     * Keyed by image URL, holding {width, height} in pixels. Once a URL has an entry, later loads
     * of that URL only set the bitmap and leave the view's layout params as they are.
     */
    protected Map<String, Integer[]> sizeMap = new HashMap<String, Integer[]>();
    /**
     * Created lazily by moreAction and reused for every tagged "more" list. Title and items are
     * set again before each show, and onDestroy clears it.
     */
    private AlertDialog.Builder builder;

    /**
     * Rebuilt by initPostsMoreDialog before each show, so it always reflects the post that was
     * clicked last.
     */
    protected AlertDialog.Builder postsMoreDialog;
    /**
     * Dialog clicks are matched by comparing the chosen item's text with these strings. The same
     * strings must be used to build the items and to match them.
     */
    private String sendMsgStr, visitHomeStr, queryAuthorStr, queryAllStr, visitSelfStr;

    
    /**
     * Looks up the five user-dialog labels once, by resource name, so building and matching use
     * identical strings.
     */
    public TopicDetail1CommonAdapter(Context context, List<Object> detailList) {
        super(context, detailList);
        postsService = new PostsServiceImpl(context.getApplicationContext());
        sendMsgStr = resource.getString("mc_forum_send_msg");
        visitHomeStr = resource.getString("mc_forum_visit_user_home");
        queryAuthorStr = resource.getString("mc_forum_posts_by_author");
        queryAllStr = resource.getString("mc_forum_posts_by_all");
        visitSelfStr = resource.getString("mc_forum_visit_self_home");
    }

    /**
     * Copies the list in order into an array, which AlertDialog.Builder.setItems requires. An
     * empty list gives a zero-length array, and a null list throws NullPointerException at
     * list.size().
     */
    public String[] convertListToArray(List<String> list) {
        String[] array = new String[list.size()];
        int i = 0, size = list.size();
        for (i = 0; i < size; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
    
    /**
     * Loads an image only when the picture setting allows it, and otherwise leaves the view
     * untouched. The bitmap callback may arrive off the UI thread, so all view work is posted
     * through mHandler.
     */
    protected void updateImageView(final String imgUrl, final ImageView imageView, final boolean isTopic){
        if(new SettingSharePreference(context).isPicAvailable()){
            asyncTaskLoaderImage.loadAsync(imgUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
                
                @Override
                public void onImageLoaded(final Bitmap image, String url) {
                    mHandler.post(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            if (image != null) {
                                // A tag of Boolean true marks an image to be fitted to the screen
                                // width. With no tag or a false tag, only a fixed 45 dp square is
                                // recorded and the view's layout params are not changed.
                                if(imageView.getTag()!=null&&(Boolean) imageView.getTag()){
                                    if(sizeMap.get(imgUrl)==null){
                                        // The bitmap's pixel width and height are passed through
                                        // PhoneUtil.getRawSize with COMPLEX_UNIT_DIP, the same way
                                        // the margin values below are.
                                        int imgW = PhoneUtil.getRawSize(context.getApplicationContext(),TypedValue.COMPLEX_UNIT_DIP,image.getWidth());
                                        int imgH = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, image.getHeight());

                                        // The ratio is kept so the height can follow when the
                                        // width is clamped. For example, 1200 by 800 gives 1.5,
                                        // and if displayW minus padding comes to 990, the size
                                        // becomes 990 by 660.
                                        float ratio =(float)imgW /(float)imgH;
                                        int displayW = PhoneUtil.getDisplayWidth(context.getApplicationContext());
                                        int padding = 0;
                                        // This horizontal allowance is subtracted from the display
                                        // width to get the widest an image may be: 32 dp in card
                                        // style, 30 dp otherwise.
                                        if("card".equals(currStyle())){
                                            padding = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 32);
                                        }else{
                                            padding = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 30);
                                        }
                                        // scale down images wider than the available width
                                        if (displayW-padding<imgW) {
                                            // Only the width is clamped directly. The height is
                                            // recomputed from the ratio so the image keeps its
                                            // proportions, and images narrower than the limit keep
                                            // their converted size.
                                            imgW = displayW-padding;
                                            imgH = (int) (imgW/ratio);
                                        }
                                        // The size is recorded before the layout params are
                                        // applied, so a repeat load of this URL skips the whole
                                        // sizing block.
                                        sizeMap.put(imgUrl, new Integer[]{imgW,imgH});
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                imgW, imgH);
                                        // The bottom margin stays 0 in both styles. Only the side
                                        // and top margins depend on the card style.
                                        int right = 0, left = 0, top = 0, bottom = 0;
                                        if ("card".equals(currStyle())) {
                                            right = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 8);
                                            left = right;
                                            top = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 10);  
                                        } else {
                                            right = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 15);
                                            left = right;
                                            top = PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 15);
                                        }
                                        lp.setMargins(left, top,right, bottom);
                                        imageView.setLayoutParams(lp);
                                    }
                                }else{
                                    if(sizeMap.get(imgUrl)==null){
                                        // Non-fitted images get a 45 dp square entry only the
                                        // first time their URL is seen. Nothing here applies it to
                                        // the view.
                                        sizeMap.put(imgUrl, new Integer[]{PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 45),PhoneUtil.getRawSize(context.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 45)});
                                    }
                                }
                                // Set whenever the bitmap is non-null, whichever sizing branch
                                // ran. A null bitmap leaves the view as it was.
                                imageView.setImageBitmap(image);
                            }
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Shows the praise box only when the panel map has a "support" entry, and returns as soon as
     * it is found. A missing entry or a null map hides the box.
     */
    protected void initSupportView(Map<String, OtherPanelModel> extraPanelModels,
            LinearLayout praiseBox, ImageButton praiseBtn, TextView praiseText) {
        if (extraPanelModels != null) {
            for (String key : extraPanelModels.keySet()) {
                if ("support".equals(key)) {
                    praiseBox.setVisibility(View.VISIBLE);
                    OtherPanelModel extraPanelModel = extraPanelModels
                            .get(key);
                    // A count of zero hides the number entirely instead of showing "0".
                    int recommendAdd = extraPanelModel.getRecommendAdd();
                    if (recommendAdd == 0) {
                        praiseText.setVisibility(View.GONE);
                    } else {
                        praiseText.setVisibility(View.VISIBLE);
                        praiseText.setText(String.valueOf(recommendAdd));
                    }
                    // The icon and text color show whether this user has already praised, and they
                    // match what supportSuccess sets after a successful request.
                    if (extraPanelModel.isHasRecommendAdd()) {
                        praiseBtn
                                .setBackgroundResource(resource
                                        .getDrawableId("mc_forum_ico49_n"));
                        praiseText
                                .setTextColor(context
                                        .getApplicationContext()
                                        .getResources()
                                        .getColorStateList(
                                                resource.getColorId("mc_forum_point_praise_color")));
                    } else {
                        praiseBtn
                                .setBackgroundResource(resource
                                        .getDrawableId("mc_forum_ico50_n"));
                        praiseText
                                .setTextColor(context
                                        .getApplicationContext()
                                        .getResources()
                                        .getColorStateList(
                                                resource.getColorId("mc_forum_text4_normal_color")));
                    }
                    return;
                }
            }
            praiseBox.setVisibility(View.GONE);
        } else {
            praiseBox.setVisibility(View.GONE);
        }
    }

    /**
     * Only attaches the click listener; nothing is sent until a click. The request starts only
     * when LoginHelper.doInterceptor returns true, and tid, pid and type go unchanged to
     * SupportAsyncTask.
     */
    protected void supportAction(final long tid, final long pid, final String type, 
            final Map<String, OtherPanelModel> extraPanel, final ImageButton praiseBtn,
            final TextView praiseText ) {
        praiseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(LoginHelper.doInterceptor(context, null, null)){
                    supportAsyncTask = new SupportAsyncTask(context, tid,
                            pid,type, new BaseRequestCallback<BaseResultModel<Object>>() {
    
                                @Override
                                public void onPreExecute() {
    
                                }
    
                                @Override
                                public void onPostExecute(BaseResultModel<Object> result) {
                                    // An rs of 0 is treated as failure: the server's errorInfo is
                                    // shown if it has any, otherwise a generic failure message.
                                    // Any other rs value counts as success.
                                    if (result.getRs() == 0) {
                                        if (!StringUtil.isEmpty(result.getErrorInfo())) {
                                            ToastUtils.toast(
                                                    context.getApplicationContext(),
                                                    result.getErrorInfo());
                                        } else {
                                            ToastUtils.toastByResName(context.getApplicationContext(), "mc_forum_posts_praise_fail");
                                        }
                                    } else {
                                        supportSuccess(praiseBtn, praiseText, extraPanel);
                                    }
                                }
                            });
                    // Every click creates and runs a new task, so repeated clicks send repeated
                    // requests.
                    supportAsyncTask.execute();
                }
            }
        });
    }

    /**
     * Adds one to the cached "support" count and marks it as praised, so rebinding through
     * initSupportView shows the new state. For example, a count of 4 becomes 5 and the text shows
     * "5". With a null map the text shows 0.
     */
    private void supportSuccess(ImageButton praiseBtn, TextView praiseText, Map<String, OtherPanelModel> extraPanel) {
        int recommendAdd = 0;
        if (extraPanel != null) {
            OtherPanelModel otherPanelModel = extraPanel.get("support");
            recommendAdd = otherPanelModel.getRecommendAdd() + 1;
            otherPanelModel.setRecommendAdd(recommendAdd);
            otherPanelModel.setHasRecommendAdd(true);
        }
        praiseBtn.setBackgroundResource(resource.getDrawableId("mc_forum_ico49_n"));
        praiseText.setVisibility(View.VISIBLE);
        praiseText.setTextColor(context.getApplicationContext().getResources().getColorStateList(resource.getColorId("mc_forum_point_praise_color")));
        praiseText.setText(String.valueOf(recommendAdd));
    }

    /**
     * The map passed to LoginHelper.doInterceptor mirrors the Intent extras key for key. Keep the
     * two in step when adding or renaming an extra.
     */
    protected void replyAction(View view, final long topicId, final long toReplyId) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                param.put("boardId", boardId);
                param.put("boardName", boardName);
                param.put("topicId", topicId);
                param.put("toReplyId", toReplyId);
                param.put("isQuite", true);
                // atUserList is cast to a raw ArrayList so it can be stored as Serializable. If
                // the runtime object is not an ArrayList, the cast throws ClassCastException.
                param.put("postUserList", (ArrayList)atUserList);
                if(LoginHelper.doInterceptor(context, ReplyTopicActivity.class, param)){
                    Intent intent = new Intent(context, ReplyTopicActivity.class);
                    intent.putExtra("boardId", boardId);
                    intent.putExtra("boardName", boardName); 
                    intent.putExtra("topicId", topicId);
                    intent.putExtra("toReplyId", toReplyId);
                    intent.putExtra("isQuite", true);
                    intent.putExtra("postUserList", (ArrayList)atUserList);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * On click, a List<String> in the view's tag is shown through the shared builder. Without a
     * tag, the management and report list is built from managePanel. Either way, clicks go to
     * dealClick with this post's ids.
     */
    protected void moreAction(final View view, final long oid, final long userId, final Map<String, OtherPanelModel> managePanel) {
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(view.getTag()!=null){
                    // Unchecked cast: anything other than a List of strings in the tag fails here
                    // or in convertListToArray.
                    final List<String> moreList = (List<String>) view.getTag();
                    builder.setTitle(
                            resource.getString("mc_forum_topic_function")).setItems(
                            convertListToArray(moreList),
                            getMoreDialogClickListener(moreList, oid, userId, managePanel)).show();
                }else{
                    initPostsMoreDialog(oid, userId, managePanel);
                    postsMoreDialog.show();
                }
            }
        });
    }

    /**
     * Must run before postsMoreDialog.show(). Otherwise the field is null on the first use, or
     * still holds the previous post's list and listener.
     */
    protected void initPostsMoreDialog(final long oid, final long userId,
            final Map<String, OtherPanelModel> managePanel) {
        // Built again on each call, so its list and listener act on the post that was clicked.
        List<String> postsMoreList = getManagePanelList(userId,managePanel);
        postsMoreDialog = new AlertDialog.Builder(context).setTitle(
                resource.getString("mc_forum_topic_function")).setItems(convertListToArray(postsMoreList),
                        getMoreDialogClickListener(postsMoreList, oid, userId, managePanel));
    }

    /**
     * Lists the management titles in the map's iteration order. It then adds the two report items
     * only when the post's author is not the stored user id: two management entries on another
     * user's post give four items. An own post with no entries gives an empty list.
     */
    protected List<String> getManagePanelList(long userId,
            Map<String, OtherPanelModel> managePanel) {
        List<String> postsMoreList = new ArrayList<String>();
        if (managePanel != null) {
            for (String key : managePanel.keySet()) {
                postsMoreList.add(managePanel.get(key).getTitle());
            }
        }
        if(userId!=sDb.getUserId()){
            postsMoreList.add(resource.getString("mc_forum_topic_function_report_topic"));
            postsMoreList.add(resource.getString("mc_forum_topic_function_report_user"));
        }
        return postsMoreList;
    }

    /**
     * Captures the shown list and the post's ids, so the listener resolves the tapped index
     * against exactly the strings that were displayed.
     */
    private DialogInterface.OnClickListener getMoreDialogClickListener(
            final List<String> moreList, final long oid, final long userId, final Map<String, OtherPanelModel> managePanel) {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dealClick(moreList, which, oid, userId, managePanel);
            }
        }; 
    }
    
    /**
     * Chooses an action by the tapped item's text, not by its position. An item that matches none
     * of the three cases does nothing.
     */
    private void dealClick(List<String> moreList, int which, long oid, long userId, Map<String, OtherPanelModel> managePanel){
            if (moreList.get(which).equals(resource.getString("mc_forum_topic_function_report_topic"))) {
                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                // Reporting the post sends reportType 1 with the post id as oid. Reporting the
                // user sends reportType 3 with the user id as oid.
                params.put("reportType", 1);
                params.put("oid", oid);
                if(LoginHelper.doInterceptor(context, ReportActivity.class, params)){
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("reportType", 1);
                    intent.putExtra("oid", oid);
                    context.startActivity(intent);
                }
            } else if (moreList.get(which).equals(resource.getString("mc_forum_topic_function_report_user"))) {
                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                params.put("reportType", 3);
                params.put("oid", userId);
                if(LoginHelper.doInterceptor(context, ReportActivity.class, params)){
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("reportType", 3);
                    intent.putExtra("oid", userId);
                    context.startActivity(intent);
                }
            } else if (managePanel.containsKey(moreList.get(which))) {
                String key = moreList.get(which);
                Intent intent = new Intent(context, WebViewFragmentActivity.class);
                // The web page's title and URL come from the matched entry's title and action.
                intent.putExtra("webTitle", managePanel.get(key).getTitle());
                intent.putExtra("webViewUrl",
                        managePanel.get(key).getAction());
                context.startActivity(intent);
            }
    }

    /**
     * Each click builds a fresh user-function dialog from the user id, name and follow flag
     * captured when the row was bound.
     */
    protected void iconAction(View view, final long userId, final String userName, final boolean isFollow) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUserFunctionDialog(userId, userName, isFollow);
            }
        });
    }

    /**
     * Item order is: the author/all toggle, then "send message", then the home-page item. For
     * another user on a version other than "2.0", with isQueryAuthor false, this gives [author
     * posts, send message, visit home]. For the current user it gives [author posts, visit own
     * home].
     */
    private List<String> initGroupActionData(long userId, boolean isFollow) {
        List<String> contentList = new ArrayList<String>();
        if(isQueryAuthor){
            contentList.add(queryAllStr);
        }else {
            contentList.add(queryAuthorStr);
        }
        // The send-message item is left out entirely when the stored version string is "2.0", and
        // it is never offered for the user's own posts.
        if(!sDb.getDiscusVersion().equals("2.0")){
            if (userId != currentUserId) {
                contentList.add(sendMsgStr);
            }
        }
        if (userId == currentUserId) {
            contentList.add(visitSelfStr);
        } else {
            contentList.add(visitHomeStr);
        }
        return contentList;
    }

    /**
     * Built anew on every call, so the items follow the current isQueryAuthor value. The click
     * handler matches the chosen label against the strings loaded in the constructor.
     */
    private void getUserFunctionDialog(final long userId, final String userName, boolean isFollow) {
        List<String> contentList = initGroupActionData(userId, isFollow);
        final String[] function = convertListToArray(contentList);
        new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(resource.getStringId("mc_forum_topic_function")))
                .setItems(function, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (function[which].equals(sendMsgStr)) {
                            MsgUserListModel msgUserListModel = new MsgUserListModel();
                            msgUserListModel.setToUserId(userId);
                            msgUserListModel.setToUserName(userName);
                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                            param.put("msgUserListModel", msgUserListModel);
                            if(LoginHelper.doInterceptor(context, ChatRoomActivity.class, param)){
                                Intent intent = new Intent(context, ChatRoomActivity.class);
                                intent.putExtra("msgUserListModel", msgUserListModel);
                                context.startActivity(intent);
                            }
                        } else if (function[which].equals(visitHomeStr)
                                || function[which].equals(visitSelfStr)) {
                            HashMap<String, Serializable> param = new HashMap<String, Serializable>();
                            param.put("userId", userId);
                            if(LoginHelper.doInterceptor(context, UserHomeActivity.class, param)){
                                Intent intent = new Intent(context, UserHomeActivity.class);
                                intent.putExtra("userId", userId);
                                context.startActivity(intent);
                            }
                        } else {
                            // Picking author-only sets isQueryAuthor to true and picking show-all
                            // sets it to false. The new mode and the user id are then passed to
                            // the listener if one is set, so the next dialog offers the opposite
                            // item.
                            if(function[which].equals(queryAuthorStr) || function[which].equals(queryAllStr)){
                                if(function[which].equals(queryAuthorStr)){
                                    isQueryAuthor = true;
                                }else{
                                    isQueryAuthor = false;
                                }
                                if(listener!=null){
                                    listener.authorClick(isQueryAuthor,userId);
                                }
                            }
                        }
                    }
                }).show();
    }

    /**
     * The base refresh runs first. Then both image lists are rebuilt from detailList, so the
     * viewer's lists match the rows now shown.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        topicRichList = getAllImageUrl(detailList, true);
        replyRichList = getAllImageUrl(detailList, false);
    }
    
    /**
     * Image URLs come from content entries of type 1, run through formatUrl with the big-preview
     * tag. With isTopic, the loop returns at the first PostsModel with only that post's images, or
     * nothing if its content is empty. ReplyModel items placed before it are still collected.
     * Without isTopic, all replies are collected.
     */
    @Override
    public ArrayList<RichImageModel> getAllImageUrl(List<Object> detailList, boolean isTopic) {
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        List<String> iconList = new ArrayList<String>();
        if (detailList == null || detailList.size() == 0) {
            return richImageModelList;
        }
        for (int i = 0; i < detailList.size(); i++) {
            if (isTopic && detailList.get(i) instanceof PostsModel) {
                PostsModel postsModel = (PostsModel) detailList.get(i);
                if (postsModel != null) {
                    if (!StringUtil.isEmpty(postsModel.getIcon())) {
                        iconList.add(postsModel.getIcon());
                    }
                    List<TopicContentModel> contentList = postsModel.getContent();
                    // An empty post content ends the whole scan and returns what has been gathered
                    // so far, unlike an empty reply, which is simply skipped.
                    if (contentList == null || contentList.isEmpty()) {
                        return richImageModelList;
                    }
                    for (TopicContentModel model : contentList) {
                        if (model.getType() == 1) {
                            RichImageModel richImageModel = new RichImageModel();
                            richImageModel.setImageUrl(AsyncTaskLoaderImage.formatUrl(model.getOriginalInfo(), "brasanixBigPreview"));
                            richImageModelList.add(richImageModel);
                        }
                    }
                    return richImageModelList;
                }
            } else if (detailList.get(i) instanceof ReplyModel) {
                ReplyModel replyModel = (ReplyModel) detailList.get(i);
                if (replyModel != null) {
                    if (!StringUtil.isEmpty(replyModel.getIcon())) {
                        iconList.add(replyModel.getIcon());
                    }
                    List<TopicContentModel> contentList = replyModel.getReplyContent();
                    if (contentList == null || contentList.isEmpty()) {
                        // A reply with no content is skipped so the remaining replies are still
                        // scanned.
                        continue;
                    }
                    for (TopicContentModel model : contentList) {
                        if (model.getType() == 1) {
                            RichImageModel richImageModel = new RichImageModel();
                            richImageModel.setImageUrl(AsyncTaskLoaderImage.formatUrl(model.getOriginalInfo(),
                                    "brasanixBigPreview"));
                            richImageModelList.add(richImageModel);
                        }
                    }
                }
            }
        }
        return richImageModelList;
    }
    
    /**
     * Does nothing when postsModel is null. Otherwise it builds one share model and picks the
     * target: 1 is WeChat, 2 is Moments, and 3 or any other value uses the general share.
     */
    @Override
    public void share(int type) {
        if (postsModel != null) {
            MCShareModel shareModel = new MCShareModel();
            shareModel.setTitle(postsModel.getTitle());
            shareModel.setContent(getShareContent(postsModel));
            shareModel.setType(3);
            List<TopicContentModel> contentList = postsModel.getContent();
            // With no type-1 entry, or no content at all, the share model goes out without a
            // picture URL.
            if (contentList != null && !contentList.isEmpty()) {
                // share the first image of the topic
                for (TopicContentModel model : contentList) {
                    if (model.getType() == 1) {
                        // The small preview variant is used.
                        // Only the first image is shared.
                        String smallImageUrl = AsyncTaskLoaderImage.formatUrl(model.getOriginalInfo(), "brasanixSmallPreview");
                        shareModel.setPicUrl(smallImageUrl);
                        break;
                    }
                }
            }
            // Both the link URL and the skip URL are the topic's forum URL.
            shareModel.setLinkUrl(postsModel.getForumTopicUrl());
            shareModel.setSkipUrl(postsModel.getForumTopicUrl());        
            shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
            // The topic id is sent as a string, together with the base request URL taken from
            // resources.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("topicId", String.valueOf(postsModel.getTopicId()));
            params.put("shareFrom", "php");
            params.put("baseUrl", resource.getString("mc_discuz_base_request_url"));
            params.put("style", String.valueOf(1));
            params.put("contentType", "topic");
            params.put("sdkVersion", "2.3.0");
            shareModel.setParams(params);
            
            // The default case repeats case 3, so an unknown type still shares through the general
            // path.
            switch (type) {
                case 1:
                    MCForumLaunchShareHelper.shareToWeChat(context, shareModel);
                    break;

                case 2:
                    MCForumLaunchShareHelper.shareToMoments(context, shareModel);
                    break;

                case 3:
                    MCForumLaunchShareHelper.share(context, shareModel);
                    break;

                default:
                    MCForumLaunchShareHelper.share(context, shareModel);
            }
    
        }
    }
    
    /**
     * Joins the text of every type-0 content entry in order, then cuts the result to its first 70
     * characters. For example, two 50-character entries give 100 characters, of which 70 are kept.
     * Null content gives an empty string.
     */
    private String getShareContent(PostsModel postsModel) {
        String shareContent = "";
        if (postsModel.getContent() != null) {
            for (int i = 0; i < postsModel.getContent().size(); i++) {
                TopicContentModel contentModel = postsModel.getContent().get(i);
                if (contentModel.getType() == 0) {
                    shareContent += contentModel.getInfor();
                }
            }
            if (shareContent.length() > 70) {
                shareContent = shareContent.substring(0, 70);
            }
        }
        return shareContent;
    }

    /**
     * Only drops the two builder references. moreAction creates builder again on its next call,
     * and initPostsMoreDialog rebuilds postsMoreDialog before each show.
     */
    @Override
    public void onDestroy() {
        if (builder != null) {
            builder = null;
        }
        if (postsMoreDialog != null) {
            postsMoreDialog = null;
        }
    }
    

}

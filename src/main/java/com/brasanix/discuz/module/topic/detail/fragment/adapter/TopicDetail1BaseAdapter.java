/*
 * Feeds an expandable list with one group for each entry of detailList and one child for each
 * content part of that entry, and leaves the drawing of rows to subclasses. The adapter keeps the
 * caller's list by reference. The caller changes that list and then calls notifyDataSetChanged,
 * which picks out the topic's post before the redraw. The resource lookup, image loader,
 * preferences and the stored user id are fetched once, in the constructor.
 */
package com.brasanix.discuz.module.topic.detail.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseExpandableListAdapter;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.discuz.android.model.UserInfoModel;
import com.brasanix.lowest.android.ui.widget.scaleview.RichImageModel;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The topic detail as an expandable list: the topic's post and each reply are a group, their
 * content parts (text, picture, voice) its children.
 */
public abstract class TopicDetail1BaseAdapter extends BaseExpandableListAdapter {

    /**
     * Told when the user asks for only one author's posts (isQueryAuthor) or for all again.
     */
    public interface AuthorListener {
        void authorClick(boolean isQueryAuthor, long userId);
    }

    protected Context context;
    protected MCResource resource;
    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * built the adapter.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected List<Object> detailList;
    /** The topic's post, the last one the list held. */
    protected PostsModel postsModel;
    protected long boardId;
    protected String boardName;
    protected String style;
    /**
     * Starts as an empty list rather than null, so code can read it before setAtUserList is
     * called; setAtUserList replaces the reference.
     */
    protected List<UserInfoModel> atUserList = new ArrayList<UserInfoModel>();
    protected SharedPreferencesDB sDb;
    /**
     * Read once at construction, so a later change in SharedPreferencesDB is not seen by this
     * adapter.
     */
    protected long currentUserId;
    protected AuthorListener listener;
    protected ArrayList<RichImageModel> topicRichList;
    protected ArrayList<RichImageModel> replyRichList;

    public TopicDetail1BaseAdapter(Context context, List<Object> detailList) {
        this.context = context;
        this.detailList = detailList;
        resource = MCResource.getInstance(context);
        asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
        sDb = SharedPreferencesDB.getInstance(context.getApplicationContext());
        currentUserId = sDb.getUserId();
    }

    /**
     * Null in this class until a subclass sets style, as TopicDetail3FragmentAdapter does in its
     * constructor.
     */
    protected String currStyle() {
        return style;
    }

    public void setAuthorListener(AuthorListener listener) {
        this.listener = listener;
    }

    public void setAtUserList(List<UserInfoModel> atUserList) {
        this.atUserList = atUserList;
    }

    public abstract ArrayList<RichImageModel> getAllImageUrl(List<Object> detailList, boolean isTopic);

    public abstract void share(int type);

    public abstract void onDestroy();

    @Override
    public void notifyDataSetChanged() {
        // Takes the first PostsModel and stops; if the list holds none, postsModel keeps its
        // earlier value.
        for (Object item : detailList) {
            if (item instanceof PostsModel) {
                postsModel = (PostsModel) item;
                break;
            }
        }
        // The field is updated before the redraw is requested, so rows built during the redraw see
        // the new post.
        super.notifyDataSetChanged();
    }

    /**
     * A PostsModel gives its content and a ReplyModel its reply content; any other entry, or null
     * content, becomes an empty list, so its group shows no children.
     */
    private List<TopicContentModel> content(int groupPosition) {
        Object item = detailList.get(groupPosition);
        List<TopicContentModel> content = item instanceof PostsModel ? ((PostsModel) item).getContent()
                : item instanceof ReplyModel ? ((ReplyModel) item).getReplyContent() : null;
        return content == null ? Collections.<TopicContentModel>emptyList() : content;
    }

    @Override
    public int getGroupCount() {
        return detailList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return content(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return detailList.get(groupPosition);
    }

    @Override
    public TopicContentModel getChild(int groupPosition, int childPosition) {
        return content(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list cannot use them to
        // match rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row is selectable; controls inside a child, such as the voice button, handle
        // their own clicks.
        return false;
    }
}

/*
 * Draws the topic detail rows using helpers inherited from TopicDetail1CommonAdapter, which load
 * images and wire the icon, praise, reply and more actions. getGroupView reads the author fields
 * from either the topic's PostsModel or a ReplyModel, and hides praise, reply and more for replies
 * that exist only on the device. getChildView builds one of three view kinds per content part.
 * getChildTypeCount and getChildType make sure a recycled view is of the same kind. Pictures come
 * from a local file or a preview URL, and a voice part plays through a new MediaPlayer on each
 * tap.
 */
package com.brasanix.discuz.module.topic.detail.fragment.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.discuz.android.model.OtherPanelModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The topic detail rows: a group row per post (author, time, title, place, praise, reply and
 * more), a child row per content part (text, picture, or a button that plays the voice).
 */
public class TopicDetail3FragmentAdapter extends TopicDetail1CommonAdapter {

    /**
     * Row kinds for getChildType, kept below getChildTypeCount (3) as the list requires; they are
     * not the server's content type numbers.
     */
    private static final int TEXT = 0, PICTURE = 1, VOICE = 2;

    private final LayoutInflater inflater;
    /**
     * The same topic id goes to every row's praise and reply actions; reply rows add their own
     * post id.
     */
    private final long topicId;

    public TopicDetail3FragmentAdapter(Context context, List<Object> detailList, long boardId, String boardName,
                                       long topicId, String style) {
        // The base constructor takes only context and list, so the board, style and topic fields
        // are filled here afterwards.
        super(context, detailList);
        this.boardId = boardId;
        this.boardName = boardName;
        this.topicId = topicId;
        this.style = style;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Resolves the id by name through MCResource on each call, so a row's views are looked up
     * again each time it is bound.
     */
    private View find(View row, String name) {
        return row.findViewById(resource.getViewId(name));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row may still show another post, so every field below is set again on each
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("topic_detail_item"), parent, false);
        }
        Object item = getGroup(groupPosition);
        convertView.setTag(item);
        boolean isTopic = item instanceof PostsModel;
        TextView titleText = (TextView) find(convertView, "detail_title_text");
        titleText.setVisibility(isTopic ? View.VISIBLE : View.GONE);
        // pid stays 0 for the topic's own post; only replies carry a post id.
        long userId, pid = 0, time;
        String name, icon, location;
        Map<String, OtherPanelModel> extraPanel, managePanel;
        // A reply made on this device (position -1) is not on the server yet: no praise, reply or more.
        boolean stored = true;
        if (isTopic) {
            PostsModel posts = (PostsModel) item;
            titleText.setText(posts.getTitle());
            userId = posts.getUserId();
            name = posts.getUserNickName();
            icon = posts.getIcon();
            time = posts.getCreateDate();
            location = posts.getLocation();
            extraPanel = posts.getExtraPanel();
            managePanel = posts.getManagePanel();
        } else {
            ReplyModel reply = (ReplyModel) item;
            pid = reply.getReplyPostsId();
            userId = reply.getReplyUserId();
            name = reply.getReplyName();
            icon = reply.getIcon();
            time = reply.getPostsDate();
            location = reply.getLocation();
            extraPanel = reply.getExtraPanel();
            managePanel = reply.getManagePanel();
            // Only a position of exactly -1 marks the reply as unsaved; any other value counts as
            // stored.
            stored = reply.getPosition() != -1;
        }
        TextView nameText = (TextView) find(convertView, "detail_name_text");
        nameText.setText(name);
        ((TextView) find(convertView, "detail_time_text")).setText(
                DateUtil.getFormatTimeByWord(resource, time, "yyyy-MM-dd HH:mm"));
        TextView locationText = (TextView) find(convertView, "detail_location_text");
        locationText.setText(location);
        // An empty location hides the line instead of leaving a blank gap.
        locationText.setVisibility(StringUtil.isEmpty(location) ? View.GONE : View.VISIBLE);

        ImageView iconImg = (ImageView) find(convertView, "detail_icon_img");
        // Cleared first so a recycled row never keeps the previous author's icon, even when this
        // post has no icon.
        iconImg.setImageDrawable(null);
        if (!StringUtil.isEmpty(icon)) {
            updateImageView(icon, iconImg, isTopic);
        }
        iconAction(iconImg, userId, name, false);
        iconAction(nameText, userId, name, false);

        ImageButton praiseBtn = (ImageButton) find(convertView, "detail_praise_btn");
        TextView praiseText = (TextView) find(convertView, "detail_praise_text");
        // An unsaved reply gets null instead of its extra panel map.
        initSupportView(stored ? extraPanel : null, (LinearLayout) find(convertView, "detail_praise_box"), praiseBtn,
                praiseText);
        // The post row passes ("topic", pid 0) and a reply row passes ("post", its reply post id),
        // both with the same topicId.
        supportAction(topicId, pid, isTopic ? "topic" : "post", extraPanel, praiseBtn, praiseText);

        View replyBtn = find(convertView, "detail_reply_btn");
        replyBtn.setVisibility(stored ? View.VISIBLE : View.GONE);
        replyAction(replyBtn, topicId, pid);
        View moreBtn = find(convertView, "detail_more_btn");
        moreBtn.setVisibility(stored ? View.VISIBLE : View.GONE);
        // The tag holds the list built from the manage panel for this author.
        moreBtn.setTag(getManagePanelList(userId, managePanel));
        // The id acted on is the topic id for the post and the reply's post id for a reply.
        moreAction(moreBtn, isTopic ? topicId : pid, userId, managePanel);
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type = getChild(groupPosition, childPosition).getType();
        // Server type 1 becomes PICTURE and type 3 becomes VOICE; every other value, such as 0 or
        // 2, is shown as TEXT.
        return type == 1 ? PICTURE : type == 3 ? VOICE : TEXT;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final TopicContentModel model = getChild(groupPosition, childPosition);
        // Because getChildType splits the kinds, a recycled convertView always holds a view of
        // this kind at index 0, and the casts below rely on that.
        int type = getChildType(groupPosition, childPosition);
        if (convertView == null) {
            // The part sits in a LinearLayout, whose layout params updateImageView sets on pictures.
            LinearLayout box = new LinearLayout(context);
            View view = type == PICTURE ? new ImageView(context) : type == VOICE ? new Button(context) : new TextView(context);
            int pad = PhoneUtil.dip2px(context, 15);
            // Text and voice rows get 15 padding on both sides; pictures get none, so they can use
            // the full width.
            box.setPadding(type == PICTURE ? 0 : pad, 0, type == PICTURE ? 0 : pad, 0);
            box.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            convertView = box;
        }
        convertView.setTag(model);
        // Index 0 is the only child the box receives when it is built.
        View view = ((ViewGroup) convertView).getChildAt(0);
        if (type == PICTURE) {
            ImageView imageView = (ImageView) view;
            imageView.setAdjustViewBounds(true);
            // Cleared so a recycled picture row never shows the previous image while the new one
            // loads or if decoding fails.
            imageView.setImageDrawable(null);
            imageView.setTag(Boolean.TRUE);
            if (model.getInfor().startsWith("/")) {
                // A picture of a reply made on this device, before it is read back from the server.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, a sixteenth of the
                // pixels; for example, 2000×1600 becomes 500×400.
                options.inSampleSize = 4;
                try {
                    imageView.setImageBitmap(ImageUtil.decodeFile(model.getInfor(), options));
                } catch (IOException e) {
                    // On failure the error is only logged, and the view stays empty because it was
                    // cleared above.
                    MCLogUtil.e("TopicDetail3FragmentAdapter", model.getInfor() + ": " + e);
                }
            } else {
                // The formatted URL serves both as the key into sizeMap and as the image that gets
                // loaded.
                String url = AsyncTaskLoaderImage.formatUrl(model.getInfor(), "brasanixBigPreview");
                Integer[] size = sizeMap.get(url);
                // When sizeMap has a width and height for this URL, they are set before loading so
                // the row takes its size at once; otherwise the previous layout size stays.
                if (size != null) {
                    imageView.getLayoutParams().width = size[0];
                    imageView.getLayoutParams().height = size[1];
                }
                // True only for the first group, which is the topic's post when the list starts
                // with it.
                updateImageView(url, imageView, groupPosition == 0);
            }
        } else if (type == VOICE) {
            ((Button) view).setText(resource.getString("mc_forum_play_voice"));
            // A new listener on each bind captures this part's model, so a recycled button plays
            // its current part and not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(model.getInfor());
                }
            });
        } else {
            ((TextView) view).setText(model.getInfor());
        }
        return convertView;
    }

    /**
     * Each call uses a new player. It prepares asynchronously so the UI thread is not blocked,
     * starts once prepared, and releases itself on completion.
     */
    private void play(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            MCLogUtil.e("TopicDetail3FragmentAdapter", path + ": " + e);
            // If setDataSource fails, the player is released right away, since neither listener
            // will ever run.
            player.release();
        }
    }
}

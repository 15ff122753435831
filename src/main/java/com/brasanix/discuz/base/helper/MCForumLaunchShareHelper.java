package com.brasanix.discuz.base.helper;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.lowest.base.utils.StringUtil;

/**
 * Shares through Android's share sheet: the title as subject, the text and the link as text, the
 * picture, when there is one, as the preview.
 * WeChat's own SDK can't be had, so sharing to WeChat or its Moments uses the same sheet.
 */
public class MCForumLaunchShareHelper {

    /**
     * The title is both the subject of the message and the heading of the share sheet.
     */
    public static void share(Context context, MCShareModel shareModel) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
        // Empty content adds nothing, so the text is the link alone. Content "Hi" gives "Hi "
        // followed by the link.
        String content = StringUtil.isEmpty(shareModel.getContent()) ? "" : shareModel.getContent() + " ";
        send.putExtra(Intent.EXTRA_TEXT, content + shareModel.getLinkUrl());
        if (!StringUtil.isEmpty(shareModel.getPicUrl())) {
            // The picture goes along as the share sheet's preview.
            send.setClipData(ClipData.newRawUri(shareModel.getTitle(), Uri.parse(shareModel.getPicUrl())));
        }
        Intent chooser = Intent.createChooser(send, shareModel.getTitle());
        // The context may be the application context rather than an activity, and starting an
        // activity from one needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareToWeChat(Context context, MCShareModel shareModel) {
        share(context, shareModel);
    }

    public static void shareToMoments(Context context, MCShareModel shareModel) {
        share(context, shareModel);
    }
}

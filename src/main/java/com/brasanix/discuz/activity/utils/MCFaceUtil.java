package com.brasanix.discuz.activity.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows text with its face tags, such as [smile], turned into emoji.
 */
public class MCFaceUtil {

    private static final String[][] FACES = {{"[smile]", "\uD83D\uDE0A"}, {"[laugh]", "\uD83D\uDE04"},
            {"[cry]", "\uD83D\uDE22"}, {"[angry]", "\uD83D\uDE20"}, {"[love]", "\u2764"}};

    /**
     * Every occurrence of each tag is replaced, in the table's order. Tags not in the table stay
     * as written.
     */
    public static void setStrToFace(TextView textView, String text, Context context) {
        for (String[] face : FACES) {
            text = text.replace(face[0], face[1]);
        }
        textView.setText(text);
    }
}

/*
 * Collects static helpers that return user-facing error text, each fetched by string-resource name
 * through MCResource for the given context.
 */
package com.brasanix.discuz.android.util;

import android.content.Context;

import com.brasanix.lowest.base.utils.MCResource;

/**
 * 错误信息提示汇总
 */
public class ErrorInfoUtils {
    /**
     * 解析数据错误
     *
     * @param context
     * @return 解析数据错误的提示文字
     */
    public static String dataParseError(Context context) {
        return MCResource.getInstance(context).getString("mc_forum_parse_data_error");
    }


}

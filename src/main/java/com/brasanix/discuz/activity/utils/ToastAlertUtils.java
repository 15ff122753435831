package com.brasanix.discuz.activity.utils;

import android.content.Context;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.lowest.base.utils.StringUtil;
import com.brasanix.lowest.base.utils.ToastUtils;

/**
 * Shows the message that a result carries for the user (alert 1); a null result shows nothing.
 */
public class ToastAlertUtils {

    /**
     * Only alert 1 with a non-empty message shows anything; every other result stays silent.
     */
    public static void toast(Context context, BaseResultModel<?> result) {
        if (result != null && result.getAlert() == 1 && !StringUtil.isEmpty(result.getErrorInfo())) {
            ToastUtils.toast(context, result.getErrorInfo());
        }
    }
}

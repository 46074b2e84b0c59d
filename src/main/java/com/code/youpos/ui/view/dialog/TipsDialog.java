/*
 * Shows fixed face-check tips through ConfirmDialog with the theme's button colour. Only the right
 * button reaches the listener; the left one just closes.
 */
package com.code.youpos.ui.view.dialog;

import android.content.Context;

/** The tips shown before the face liveness check; "开始认证" tells the listener. */
public class TipsDialog extends ConfirmDialog {

    public interface OnConfirmListener {
        void onClick();
    }

    public TipsDialog(Context context, final OnConfirmListener listener) {
        super(context, "人脸识别提示",
                "为确保认证顺利通过，请注意：\n1. 本人操作，正对手机屏幕；\n2. 光线充足，避免逆光或强光；\n"
                        + "3. 不佩戴帽子、口罩、墨镜等遮挡物；\n4. 按屏幕提示完成相应动作。",
                "取消", "开始认证", 0, onRightOnly(() -> {
                    if (listener != null) {
                        listener.onClick();
                    }
                }));
        // Outside taps are ignored, so the user must pick a button or press back.
        setCanceledOnTouchOutside(false);
    }
}

package me.core.app.im.util;

import android.view.WindowManager;

/**
 * Whether a screen's content should move up by the keyboard's height, from its soft input mode:
 * every mode but pan and nothing resizes.
 */
public class SoftInputInsetsPolicy {

    public static boolean shouldApplyImeContentPadding(int softInputMode) {
        int adjust = softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }
}

/*
 * Shows and hides the soft keyboard through InputMethodManager and checks whether a touch fell
 * outside an EditText. isSoftInputShow guards closeKeybord, so hiding only happens when the window
 * has a decor view, the input method is active and some view holds focus. isShouldHideInput
 * compares a touch event's position with a view's rectangle in window coordinates.
 */
package com.pridebex.mitan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeybordUtils {

    /**
     * 打开软键盘
     *
     * @param mContext      上下文
     * @param mEditText     输入框
     */
    public static void openKeybord(Context mContext,EditText mEditText) {
        InputMethodManager imm = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to keep the keyboard up until it is hidden explicitly.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭软键盘
     *
     * @param mContext      上下文
     * @param mEditText     输入框
     */
    public static void closeKeybord(Activity mContext,EditText mEditText) {
        // The hide call is skipped when isSoftInputShow finds no keyboard that could be showing.
        if (isSoftInputShow(mContext)) {
            InputMethodManager imm = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The EditText's window token selects the window whose keyboard is hidden, and flag 0
            // hides it without conditions.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public static boolean isSoftInputShow(Activity context) {
        // All three must hold: peekDecorView is null before the window's view tree exists, and
        // getCurrentFocus is null when no view has focus.
        return context.getWindow().peekDecorView() != null
                && ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isActive() && context.getWindow().getCurrentFocus() != null;
    }

    /**
     * 隐藏键盘
     *
     * @param context 上下文
     * @param token   软键盘token
     */
    public static void hideSoftInput(Context context, IBinder token) {
        // A null token, such as one from a view not attached to a window, is ignored.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Only EditText views are checked; any other view, or null, returns false.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Returns true when the touch is on or past any edge. With left 100 and width 200,
            // right is 300, so x 100 or x 300 returns true and x 150 returns false when y is
            // inside.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }
}

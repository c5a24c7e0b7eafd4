/*
 * Small view helpers that rotate an arrow icon with a short animation and move an EditText cursor
 * to the end of its text.
 */
package com.pridebex.mitan.utils;

import android.text.Editable;
import android.text.Selection;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

public class ViewUtils {
    /**
     * Rotates about the view's center over 200 ms. setFillAfter keeps the final angle, so 0 to 180
     * leaves the arrow flipped until the next animation.
     */
    public static void rotationArrow(ImageView view, int startDegree, int endDegree) {
        Animation mRotateAnim = new RotateAnimation(startDegree, endDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(200);
        mRotateAnim.setFillAfter(true);
        view.startAnimation(mRotateAnim);
    }

    /**
     * 将光标移动到文本末尾.
     *
     * @param editText 文本框
     */
    public static void moveCursorToEnd(EditText editText) {
        // A null field or null text is ignored; otherwise the caret lands after the last
        // character, e.g. index 5 for "hello".
        if (editText == null) {
            return;
        }

        Editable text = editText.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }
}

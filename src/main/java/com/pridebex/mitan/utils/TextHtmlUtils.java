/*
 * Turns HTML into text whose links open inside the app's WebActivity, and writes plain text to or
 * reads it from the system clipboard. getClickableHtml parses the HTML and hands each URLSpan to
 * setLinkClickable. setLinkClickable swaps that span for a ClickableSpan over the same range with
 * the same flags. The clipboard setter replaces the primary clip, and the getter reads only the
 * first item.
 */
package com.pridebex.mitan.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.pridebex.mitan.ui.activity.WebActivity;

public class TextHtmlUtils {
    /**
     * 获取一个可点击 Span
     */
    public static CharSequence getClickableHtml(Activity activity, String source) {
        // Html.fromHtml turns anchor tags into URLSpan objects, which the loop below finds and
        // replaces.
        Spanned spannedHtml = Html.fromHtml(source);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Spans are collected across the whole text; HTML without links gives an empty array, and
        // the styled text comes back as is.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            setLinkClickable(activity, clickableHtmlBuilder, urlSpan);
        }
        return clickableHtmlBuilder;
    }


    /**
     * Reads the span's start, end and flags before removing it, because once it is removed they
     * can no longer be read from the builder.
     */
    public static void setLinkClickable(Activity activity, final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        char[] text = new char[end - start];
        clickableHtmlBuilder.getChars(start, end, text, 0);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A tap opens the span's URL in WebActivity instead of leaving the link to
                // URLSpan's default handling.
                WebActivity.Companion.startActivity(activity, urlSpan.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the theme's link color but drops the underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);     //去掉下划线
            }

        };
        // The URLSpan is removed so that only the ClickableSpan reacts to taps on this range.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    public static void setClipeBoardContent(Context mContext, String template) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed text, and only template becomes the copied content.
        ClipData mClipData = ClipData.newPlainText("Label", template);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Returns null when there is no clipboard service, no clip, an empty clip or no text;
     * coerceToText turns a non-text item such as a URI into text.
     */
    public static String getClipboardContent(Context mContext) {
        String content = null;

        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        if (cmb != null) {
            ClipData primaryClip = cmb.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                ClipData.Item item = primaryClip.getItemAt(0);
                if (item != null) {
                    CharSequence text = item.coerceToText(mContext);
                    if (text != null) {
                        content = text.toString();
                    }
                }
            }
        }
        return content;
    }
}

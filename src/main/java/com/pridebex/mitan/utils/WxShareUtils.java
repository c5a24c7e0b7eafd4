/*
 * Shares a web page link to WeChat through the app-wide API object held by AppApplication.
 */
package com.pridebex.mitan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.pridebex.mitan.base.AppApplication;

/**
 * 分享工具类
 */
public class WxShareUtils {

    /**
     *
     * @param isTimeline       是否是朋友圈
     * @param url       web url
     * @param title     web title
     * @param description web desc
     * @param thum      web 缩略图
     */
    public static void shareWeb(Context mContext, boolean isTimeline, String url, String title, String description, Bitmap thum) {
        // When WeChat is not installed, the user sees a long toast and nothing is sent.
        if(!AppApplication.INSTANCE.getMIwxApi().isWXAppInstalled()) {
            ToastUtil.INSTANCE.showToastLong(mContext, "您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // The message wraps the webpage object and carries the title, description and thumbnail
        // shown in the share card.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thum);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction tags the request so that a reply can be matched to it.
        req.transaction = "webpage";
        req.message = msg;
        // When isTimeline is true, the post goes to Moments (WXSceneTimeline); when false, it goes
        // to a chat (WXSceneSession).
        if(isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // sendReq passes the request to the WeChat app, and this method returns no outcome.
        AppApplication.INSTANCE.getMIwxApi().sendReq(req);
    }
}

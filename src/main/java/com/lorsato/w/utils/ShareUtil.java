package com.lorsato.w.utils;

import com.lorsato.w.LorsatoApp;

import java.util.regex.Pattern;

/**
 * 分享类
 *
 */
public class ShareUtil {

    /**
     * The configured server URL as a regex: the start of the links built below, by which chats
     * and posts tell the app's own links
     * @return
     */
    public static String getServerUrlPattern() {
        return Pattern.quote(LorsatoApp.getInstance().getConfig().serverUrl);
    }

    /**
     * 获取群组的分享URL
     * @param _groupId
     * @return
     */
    public static String getShareGroupUrl(long _groupId) {
        // Builds "<serverUrl>?grp=<group>_<account>", which ParseShareUrlUtil splits on "_".
        // serverUrl must not already contain a query. getMe() must return an account, or reading
        // accountId throws.
        return LorsatoApp.getInstance().getConfig().serverUrl + "?grp="
                + System62.convertTo62(_groupId) + "_" + System62.convertTo62(LorsatoApp.getInstance().getRoot().getMe().accountId);
    }
    
    /**
     * 获取商品的分享URL
     * @param _productId
     * @return
     */
    public static String getShareProductUrl(long _productId) {
        return LorsatoApp.getInstance().getConfig().serverUrl + "?prd="
                + System62.convertTo62(_productId) + "_" + System62.convertTo62(LorsatoApp.getInstance().getRoot().getMe().accountId);
    }
    
    /**
     * 获取聚会的分享URL
     * @param _meetingId
     * @return
     */
    public static String getShareMeetingUrl(long _meetingId) {
        return LorsatoApp.getInstance().getConfig().serverUrl + "?mtn="
                + System62.convertTo62(_meetingId) + "_" + System62.convertTo62(LorsatoApp.getInstance().getRoot().getMe().accountId);
    }

    /**
     * 获取状态的分享URL
     * @param _postId
     * @return
     */
    public static String getSharePostUrl(long _postId) {
        return LorsatoApp.getInstance().getConfig().serverUrl + "?pst="
                + System62.convertTo62(_postId) + "_" + System62.convertTo62(LorsatoApp.getInstance().getRoot().getMe().accountId);
    }

}

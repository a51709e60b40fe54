// Stand-in for the Umeng share SDK's share service: it keeps the share text, image and each
// platform's own content, and openShare shows a plain share board (a dialog) listing each platform
// whose handler was added and not removed, with its text, link and image. Nothing is sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<>(SHARE_MEDIA.class);
    private String content;
    private UMImage image;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** The text of every platform that has no content of its own. */
    public void setShareContent(String content) {
        this.content = content;
    }

    /** The image of every platform that has no content of its own. */
    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    /** One platform's own text, link and image. */
    public void setShareMedia(BaseShareContent platformContent) {
        contents.put(platformContent.getTargetPlatform(), platformContent);
    }

    /** The flag changes nothing on this plain board. */
    public void openShare(Activity activity, boolean flag) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] items = new String[platforms.size()];
        for (int i = 0; i < items.length; i++) {
            SHARE_MEDIA platform = platforms.get(i);
            BaseShareContent own = contents.get(platform);
            String subject = platform == SHARE_MEDIA.EMAIL ? getConfig().getMailSubject() : null;
            String text = own != null ? own.getShareContent() : (subject != null ? subject + "\n" : "") + content;
            String link = own != null ? own.getTargetUrl() : null;
            UMImage shown = own != null ? own.getShareImage() : image;
            items[i] = platform + ": " + text + (link != null ? "\n" + link : "")
                    + (shown != null ? "\nimage: " + shown.getPath() : "");
            Log.i("UMSocialService", "share board: " + items[i]);
        }
        new AlertDialog.Builder(activity).setTitle("Share").setItems(items, null)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}

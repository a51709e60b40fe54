// Stand-in for the Umeng share SDK's share settings: the platform handlers added, the platforms
// removed from the share board, and the e-mail subject.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<>();
    private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
    private String mailSubject;

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public void removePlatform(SHARE_MEDIA platform) {
        removed.add(platform);
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getTargetPlatform(), handler);
    }

    public void removeSsoHandler(SHARE_MEDIA platform) {
        handlers.remove(platform);
    }

    /** The share board's platforms, in the order their handlers were added. */
    public List<SHARE_MEDIA> getPlatforms() {
        List<SHARE_MEDIA> platforms = new ArrayList<>(handlers.keySet());
        platforms.removeAll(removed);
        return platforms;
    }
}

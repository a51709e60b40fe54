// Stand-in for the Umeng share SDK's WeChat moments share content, which also has a title.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
    private String title;

    public CircleShareContent() {
        super(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

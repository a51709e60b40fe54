// Stand-in for the Umeng share SDK's platform list: the platforms this app's share board names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("WeChat"), WEIXIN_CIRCLE("WeChat moments"), QQ("QQ"), QZONE("Qzone"), SINA("Sina Weibo"),
    TENCENT("Tencent Weibo"), EMAIL("E-mail");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

package com.zaldetec.banner.bean;

/**
 * One banner page: image (icon), click target (jump_url, jumpType) and, for the learning and
 * template pages, its name, explanation, videos and template URL.
 */
public class BannerBean {
    public String name;
    public String videos;
    public String explain;
    public String template;
    private String apkUrl;
    private String icon;
    private String jump_url;
    private String jumpType;

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }
}

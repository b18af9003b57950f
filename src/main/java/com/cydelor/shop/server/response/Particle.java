package com.cydelor.shop.server.response;

/** A particle effect offered by the resource server. */
public class Particle {
    private String name;
    private String thumbUrl;
    private String packageUrl;

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}

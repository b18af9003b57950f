package com.calnonex.component.base.component.res;

/** One resource of a remote group, as the resource server lists it. */
public class RemoteResource {
    private String resShowName;
    private String v1PreviewUrl;
    private String packageUrl;
    private String chargeLevel;

    public String getResShowName() {
        return resShowName;
    }

    public String getV1PreviewUrl() {
        return v1PreviewUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getChargeLevel() {
        return chargeLevel;
    }
}

package com.bririren.framework;

/**
 * Who runs which app where: the app code, the organisation, the location, the user and the
 * charset of the client.
 */
public class ApplicationHome {

    private final String appCode;
    private final String orgId;
    private final String locId;
    private final String userId;
    private final String charset;

    /**
     * Holds the values as given, with no check: any of them may be null, and none is trimmed or
     * lowercased.
     */
    public ApplicationHome(String appCode, String orgId, String locId, String userId, String charset) {
        this.appCode = appCode;
        this.orgId = orgId;
        this.locId = locId;
        this.userId = userId;
        this.charset = charset;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getLocId() {
        return locId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCharset() {
        return charset;
    }
}

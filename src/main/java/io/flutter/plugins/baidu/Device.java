/*
 * Holds one device entry as Gson fills it from the backend list: plain fields matched by name,
 * read-only getters and no setters. Fields missing from the JSON stay null or 0. A missing status
 * therefore reads as expired, and a missing authType reads as an own device.
 */
package io.flutter.plugins.baidu;

/**
 * One device of the backend's userProduct/list "data" array, read by Gson.
 */
public class Device {

    /** Backend record id: the upId / uphoneId. */
    private String id;
    /** The ID shown to the user. */
    private String code;
    /** The vendor's instance id. */
    private String cloudId;
    private String name;
    /** Icon URL. */
    private String icon;
    private String supplierCode;
    /** Picks the connect endpoint and the screen. */
    private String aliasSupplierCode;
    /** 0 own device, 1 authorised to someone, 2 shared with me. */
    private long authType;
    /** For a shared device: 0 view only, otherwise control. */
    private int isAuthorizedOperate;
    /** 1 running, otherwise expired. */
    private int status;
    private String userId;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getAliasSupplierCode() {
        return aliasSupplierCode;
    }

    /**
     * Returns a long, matching the field, although the documented values are only 0 to 2.
     */
    public long getAuthType() {
        return authType;
    }

    /**
     * Any value other than 0 means control, so an unexpected code grants control rather than view
     * only.
     */
    public int getIsAuthorizedOperate() {
        return isAuthorizedOperate;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}

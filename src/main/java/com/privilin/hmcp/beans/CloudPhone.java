/*
 * Holds one cloud phone entry (id, numeric type, name and package name) together with shared
 * string keys and the type codes 1 and 2 as public constants.
 */
package com.privilin.hmcp.beans;

public class CloudPhone {

    public static final int CLOUD_PHONE_EXTRA_SIZE = 2;
    public static final int CLOUD_PHONE_TYPE = 1;
    public static final String CLOUD_PHONE_ID = "cloud_phone_id";
    public static final String CLOUD_PHONE_PACKAGE_NAE = "cloud_phone_package_name";
    public static final String CLOUD_PHONE_SIZE = "cloud_phone_size";

    public static final int CLOUD_GAME_TYPE = 2;
    public static final String CLOUD_PHONE_NAME = "com.privilin.cloudphone.phone";
    public static final String CLOUD_GAME_NAME = "com.privilin.cloudphone.game";

    private String phoneId;
    private int phoneType;
    private String name;
    private String packageName;
    private String orientation;

    /**
     * phoneId and phoneType have getters but no setters, and nothing in this class assigns them,
     * so they stay null and 0 unless filled from outside.
     */
    public String getPhoneID() {
        return phoneId;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOrientation() {
        return "portrait";
    }
}

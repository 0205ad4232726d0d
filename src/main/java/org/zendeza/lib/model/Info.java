/*
 * Model whose getters return fixed values, with the device taken from DeviceInfo.androidDevice().
 */
package org.zendeza.lib.model;

public class Info {
    public String getId(){
        return "";
    }
    public String getDisplayName(){
        return "";
    }
    public DeviceInfo getDevice(){
        return DeviceInfo.androidDevice();
    }
}

/*
 * A Serializable holder of three public strings: an access key id, a token and a resolution value.
 * toString prints all three, the token included.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * @Des 切换清晰度的数据结构
 */
public class ResolutionSwitchInfo implements Serializable {

    public String accessKeyId;
    public String token;
    public String resolution;

    @Override
    public String toString() {
        return "ResolutionSwitchInfo{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", token='" + token + '\'' +
                ", resolution='" + resolution + '\'' +
                '}';
    }
}

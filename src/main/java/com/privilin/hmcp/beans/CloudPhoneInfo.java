/*
 * A Serializable bundle of public fields for a cloud phone session: credentials, client IPs, user
 * agent, device brand and model, stream types and capability values.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class CloudPhoneInfo implements Serializable {

    public String accessKeyId;
    public long[] sdkAbility;
    public String token;
    public String updateClientIp;
    public String userAgent;
    public String[] streamingTypes;
    public String brandAndModel;
    public String clientIp;


    /**
     * Prints four fields; the arrays and the other strings are left out.
     */
    @Override
    public String toString() {
        return "CloudPhoneInfo{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", token='" + token + '\'' +
                ", updateClientIp='" + updateClientIp + '\'' +
                ", clientIp='" + clientIp + '\'' +
                '}';
    }
}

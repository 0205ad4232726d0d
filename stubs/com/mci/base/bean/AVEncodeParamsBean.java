package com.mci.base.bean;

/**
 * Stand-in for the Baidu cloud-phone SDK's audio/video encode parameters (the vendor SDK is not
 * served). The project only creates one with its defaults and hands it to the device.
 */
public class AVEncodeParamsBean {
}

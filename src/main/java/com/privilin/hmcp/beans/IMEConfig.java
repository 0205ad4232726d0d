/*
 * Holds input method switching settings. parseConfig resets the state, reads the enable flag and
 * acknowledgement timeout from a string map, then logs them and records an event through
 * CountlyUtil. setIMEList supplies the method list afterwards. Support checks combine a
 * client-chosen type, the global configured type and whether the list is non-empty. Because
 * parseConfig sets the list to null, call it before setIMEList, or the list is lost.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEConfig {

    public static final int IME_TYPE_INSTANCE = 0;
    public static final int IME_TYPE_LOCAL = 1;

    public static final int IME_SWITCH_SUPPORT = 1;
    public static final int IME_SWITCH_NOT_SUPPORT = 0;

    public static final int IME_SWITCH_ON = 1;
    public static final int IME_SWITCH_OFF = 0;

    public static final int IME_SWITCH_TIME_OUT = 5;
    public static final String INSTANCE_IME_DEFAULT = "com.sohu.inputmethod.sogou/.SogouIME";
    public static final String LOCAL_IME = "com.heshle.holderime/.HMHolderKeyboard";

    /**
     * This value is kept across parseConfig calls: when the timeout key is absent or empty, the
     * previous value stays.
     */
    private int switchIMEAckTimeout = IME_SWITCH_TIME_OUT;
    private boolean enableSwitchIME = true;
    private int currentIMEType;

    /**
     * 输入法列表
     */
    private ArrayList<IMEBean> mIMEList;

    public IMEConfig() {
    }

    public void parseConfig(HashMap<String, String> configInfo) {

        // configInfo must be non-null, because get is called on it without a check; the flag, the
        // list and the current type are reset here, but the timeout is not.
        enableSwitchIME = true;
        mIMEList = null;
        currentIMEType = Constants.CONFIG_IME_TYPE;

        //check
        String str = configInfo.get("ime_switch_enable");

        if (!TextUtils.isEmpty(str)) {

            try {

                // Any integer of 1 or more enables switching; "0" or a negative number disables
                // it, and so does non-numeric text.
                enableSwitchIME = Integer.parseInt(str) >= IME_SWITCH_ON;

            } catch (NumberFormatException numberFormatException) {

                enableSwitchIME = false;
            }
        }

        String timeOut = (configInfo.get("ime_switch_ack_timeout"));

        if (!TextUtils.isEmpty(timeOut)) {

            try {

                switchIMEAckTimeout = Integer.parseInt(timeOut);
                // Floors the value at 5: "3" becomes 5, while "8" stays 8.
                switchIMEAckTimeout = Math.max(switchIMEAckTimeout, IME_SWITCH_TIME_OUT);

            } catch (NumberFormatException numberFormatException) {
                //设置默认值
                LogUtils.d(HmIMEManager.TAG, "parse act timeout error and set default value: 5");
                switchIMEAckTimeout = IME_SWITCH_TIME_OUT;
            }
        }

        LogUtils.d(HmIMEManager.TAG, "config->ime_type: " + Constants.CONFIG_IME_TYPE + "; enable: " + enableSwitchIME + "; ack_time_out: " + switchIMEAckTimeout);

        // A JSONException is swallowed, so the event is still recorded with whatever keys were
        // added.
        JSONObject object=new JSONObject();
        try {
            object.put("ime_type",Constants.CONFIG_IME_TYPE);
            object.put("enable",enableSwitchIME);
            object.put("ack_time_out",switchIMEAckTimeout);
        } catch (JSONException e) {
        }
        CountlyUtil.recordEvent("12704", object.toString());
    }

    public boolean isEnableSwitchIME() {
        return enableSwitchIME;
    }

    /**
     * Only -1 means unset; any other value, 0 included, makes isSupportSwitchIME skip the global
     * type check.
     */
    private int clientImeType = -1;//client set ime type, -1,default
    /**
     * 是否支持切换输入法
     * client 设置过，以客户端为主优先
     * clientImeType--111, check 108config->ime_type field, 1 is support, else not support
     */
    public boolean isSupportSwitchIME() {
        boolean isSupportSwitchIME = false;
        if (clientImeType != -1) {
            isSupportSwitchIME = true;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support, app set ime type: " + clientImeType + " and support ime switch");
        } else {
            isSupportSwitchIME = Constants.CONFIG_IME_TYPE == 1;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support，108 config is: " + Constants.CONFIG_IME_TYPE + " and is support: " + isSupportSwitchIME);
        }
        // Support needs both a source of support and a non-empty list: if the client type is set
        // but the list is empty, the result is false.
        boolean isIMEListEmpty = !(mIMEList != null && mIMEList.size() > 0);
        return isSupportSwitchIME && !isIMEListEmpty;
    }

    public ArrayList<IMEBean> getIMEList() {
        return mIMEList;
    }

    public void setIMEList(ArrayList<IMEBean> IMEList) {
        mIMEList = IMEList;

        // An empty or null list turns switching off; a later non-empty list does not turn it back
        // on, and only parseConfig does.
        if (mIMEList == null || mIMEList.size() == 0) {
            enableSwitchIME = false;
        }
    }

    public int getCurrentIMEType() {
        return currentIMEType;
    }

    public void setCurrentIMEType(int type) {

        this.currentIMEType = type;
    }

    public int getSwitchIMEAckTimeout() {
        return switchIMEAckTimeout;
    }

    /**
     * Returns the name of the first non-null entry whose isDefault is 1; a null list, an empty
     * list or no such entry gives null.
     */
    public String getInstanceIMEName() {

        if (mIMEList == null || mIMEList.size() == 0) {
            return null;
        }

        for (IMEBean IME : mIMEList) {

            if (IME == null) {
                continue;
            }

            if (IME.isDefault == 1) {
                return IME.name;
            }
        }

        return null;
    }

    public String getLocalIMEName() {

        return LOCAL_IME;
    }
    //设置客户端输入法类型
    public void setClientImeType(int imeType){
        this.clientImeType=imeType;
    }
}

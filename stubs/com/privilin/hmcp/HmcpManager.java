package com.privilin.hmcp;

import com.privilin.hmcp.beans.ResolutionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the SDK's shared state; here the resolutions the stand-in's streams offer. */
public class HmcpManager {
    private static final HmcpManager INSTANCE = new HmcpManager();
    private final List<ResolutionInfo> resolutions = Arrays.asList(
            new ResolutionInfo("标清", 540, 960),
            new ResolutionInfo("高清", 720, 1280),
            new ResolutionInfo("超清", 1080, 1920));

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return new ArrayList<>(resolutions);
    }
}

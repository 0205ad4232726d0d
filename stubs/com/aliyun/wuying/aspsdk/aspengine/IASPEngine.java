package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's engine, as StreamView hands it out, with the calls
 * AliCloudPhoneActivity makes (the SDK is not served; see StandInASPEngine).
 */
public interface IASPEngine {
    boolean checkCapability(ASPCapability capability);

    void setAlignStreamResolutionWithSurfaceSize(boolean align);

    void registerStatisticsListener(IStatisticsListener listener);

    void registerASPEngineListener(IASPEngineListener listener);

    void registerASPEngineTraceListener(IASPEngineTraceListener listener);

    void registerSystemPermissionListener(IRequestSystemPermissionListener listener);

    void addLyncChannel(LyncChannel channel);

    void addDataChannel(DataChannel channel);

    void startCpd();
}

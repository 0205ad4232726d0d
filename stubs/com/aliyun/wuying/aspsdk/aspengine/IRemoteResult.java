package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's callback of a remote call's result (the app passes none).
 */
public interface IRemoteResult {
}

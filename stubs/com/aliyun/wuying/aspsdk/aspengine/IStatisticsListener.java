package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's listener of a session's statistics, sent once a second.
 */
public interface IStatisticsListener {
    void onStatisticsInfoUpdate(StatisticsInfo statisticsInfo);

    class StatisticsInfo {
        public int mNetworkLatencyMS;
    }
}

package com.volcengine.androidcloud.common.log;

/** Stand-in for the Volcengine vePhone SDK (not served): where AcLog writes, as bit flags. */
public enum AcTargetType {
    LocalStorageTarget(1),
    LoggingTarget(2);

    private final int value;

    AcTargetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

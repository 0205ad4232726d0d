package com.tencent.tcr.sdk.api;

/**
 * Stand-in for Tencent's TCR session settings (the SDK is not served): only the observer.
 */
public class TcrSessionConfig {
    final TcrSession.Observer observer;

    private TcrSessionConfig(TcrSession.Observer observer) {
        this.observer = observer;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private TcrSession.Observer observer;

        public Builder observer(TcrSession.Observer observer) {
            this.observer = observer;
            return this;
        }

        public TcrSessionConfig build() {
            return new TcrSessionConfig(observer);
        }
    }
}

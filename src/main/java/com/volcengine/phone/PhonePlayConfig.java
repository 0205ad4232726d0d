/*
 * Collects the settings of one cloud-phone session into a single CloudConfig. Each Builder setter
 * writes one field and returns the builder for chaining, and build() wraps that object in the
 * holder that the engine reads through getCloudConfig.
 */
package com.volcengine.phone;

import android.view.ViewGroup;

import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.common.innerapi.CloudConfig;

/**
 * The parameters of one cloud-phone session, made with {@link Builder} and passed to
 * {@link VePhoneEngine#start}. The core plays with the {@link CloudConfig} they fill.
 */
public class PhonePlayConfig {
    private final CloudConfig mCloudConfig;

    private PhonePlayConfig(CloudConfig cloudConfig) {
        mCloudConfig = cloudConfig;
    }

    public CloudConfig getCloudConfig() {
        return mCloudConfig;
    }

    public static class Builder {
        /**
         * There is one CloudConfig per builder, and build() hands over this very object rather
         * than a copy. Setters called after build() therefore still change the config already
         * built, and a second build() shares it too.
         */
        private final CloudConfig mConfig = new CloudConfig();

        public Builder userId(String userId) {
            mConfig.userId = userId;
            return this;
        }

        public Builder accountId(String accountId) {
            mConfig.accountId = accountId;
            return this;
        }

        /** The view group the stream is rendered in. */
        public Builder container(ViewGroup container) {
            mConfig.container = container;
            return this;
        }

        public Builder ak(String ak) {
            mConfig.ak = ak;
            return this;
        }

        public Builder sk(String sk) {
            mConfig.sk = sk;
            return this;
        }

        public Builder token(String token) {
            mConfig.token = token;
            return this;
        }

        public Builder videoStreamProfileId(int videoStreamProfileId) {
            mConfig.videoStreamProfileId = videoStreamProfileId;
            return this;
        }

        public Builder videoRenderMode(int videoRenderMode) {
            mConfig.videoRenderMode = videoRenderMode;
            return this;
        }

        /**
         * Sets both sides of the remote window in one call, so width and height are never set
         * apart.
         */
        public Builder remoteWindowSize(int width, int height) {
            mConfig.remoteWindowWidth = width;
            mConfig.remoteWindowHeight = height;
            return this;
        }

        public Builder productId(String productId) {
            mConfig.productId = productId;
            return this;
        }

        /** Seconds without input after which the pod is recycled. */
        public Builder autoRecycleTime(int seconds) {
            // Stored as given, with no range check here, so zero or negative values pass through
            // to the config.
            mConfig.autoRecycleTime = seconds;
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            mConfig.streamListener = streamListener;
            return this;
        }

        public Builder enableVibrator(boolean enable) {
            mConfig.enableVibrator = enable;
            return this;
        }

        public Builder podId(String podId) {
            mConfig.podId = podId;
            return this;
        }

        /**
         * Call this last. Every field left unset keeps whatever default CloudConfig gives it.
         */
        public PhonePlayConfig build() {
            return new PhonePlayConfig(mConfig);
        }
    }
}

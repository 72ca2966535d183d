/*
 * Immutable moments settings made through a Builder: the setters fill the builder, and build
 * copies its three values into a new config.
 */
package com.tortatix.activity.moment;

/**
 * 朋友圈配置: the app's id and key at the moments service, and the service's base url.
 */
public class GameMomentConfig {

    private final String appId;
    private final String appKey;
    private final String baseUrl;

    /**
     * The builder is read once here, so changing it afterwards does not alter a config already
     * built.
     */
    private GameMomentConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.baseUrl = builder.baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private String baseUrl;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * No value is required; any field left unset is null in the result, and the same builder
         * can build again.
         */
        public GameMomentConfig build() {
            return new GameMomentConfig(this);
        }
    }
}

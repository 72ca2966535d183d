/*
 * One entry of the player's settings list, either a play rate or a line address. Instances come
 * only from Builder, which takes the type up front and fills the other fields by chained setters.
 */
package com.tortatix.player.model;

import android.text.TextUtils;

public class VideoControllerListBean extends VideoBaseControllerBean {
    public String definitionAddressList;
    public String content;
    public float rate;

    private VideoControllerListBean(Builder builder) {
        this.definitionAddressList = builder.definitionAddressList;
        this.rate = builder.rate;
        // An empty or null content falls back to a generated label. A rate item with rate 1.5 gets
        // "1.5X"; an address item gets its definitionAddressList string.
        this.content = TextUtils.isEmpty(builder.content) ? (builder.type == PLAY_RATE ? String.valueOf(rate) + "X" : builder.definitionAddressList) : builder.content;
        this.type = builder.type;
    }

    public static final class Builder {
        private String definitionAddressList;
        private float rate;
        private String content;
        private int type;

        /**
         * The type is required here, so build() always receives one; rate and content keep their
         * defaults (0 and null) unless set.
         */
        public Builder(int type) {
            this.type = type;
        }

        public final VideoControllerListBean build() {
            return new VideoControllerListBean(this);
        }

        public final Builder setContent(String val) {
            content = val;
            return this;
        }

        public final Builder setDefinitionAddressList(String val) {
            definitionAddressList = val;
            return this;
        }

        public final Builder setRate(float val) {
            rate = val;
            return this;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Changes only the type; content was fixed in the constructor and is not relabelled.
     */
    public void setType(int type) {
        this.type = type;
    }
}

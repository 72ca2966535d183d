package com.brimemex.oneshare.open.builder;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

/**
 * The builder a game uses: set mContentType and the content fields, then build().
 */
public class OneShareBuilder extends AbstractOneShareBuilder {

    public OneShareBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    @Override
    public ShareAction build() {
        return new ShareAction(this);
    }
}

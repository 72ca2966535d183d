package com.tortatix.activity.audio;

import com.tencent.TMG.ITMGContext;

/**
 * The voice engine's event delegate, implemented by AudioOperationManager.
 */
public abstract class ITMGCallback extends ITMGContext.ITMGDelegate {
}

package com.wpsdk.voicesdk;

/** Stand-in for the maker's voice SDK: the voice backends it can wrap. */
public enum PlatformType {
    WMRTCDefault, WMRTCUnKnown, WMRTCGME, WMRTCTRTC, WMRTCAgora, WMRTCAli, WMRTCNE, WMRTCYoumi, WMRTCGVoice, WMRTCIFlyMSC
}

package com.wpsdk.voicesdk.impl.gme;

/** Stand-in for the maker's voice SDK: the room to join on the GME backend. */
public class GMERoomInfo {
    public final String roomId;
    public final int roomType;

    public GMERoomInfo(String roomId, int roomType) {
        this.roomId = roomId;
        this.roomType = roomType;
    }
}

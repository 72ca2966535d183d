package com.brimemex.fatigue.open;

/**
 * Stand-in for the result bean of the maker's anti-addiction ("fatigue") SDK: the player's ban
 * state, real-name flag, age and today's online time.
 */
public class FatigueManageBaseInfo {

    private int status;
    private int bannedType;
    private int realUser;
    private String bannedReason;
    private String breakNotice;
    private long dayOnlineDuration;
    private int age;

    public FatigueManageBaseInfo(int status, int bannedType, int realUser, String bannedReason,
                                 String breakNotice, long dayOnlineDuration, int age) {
        this.status = status;
        this.bannedType = bannedType;
        this.realUser = realUser;
        this.bannedReason = bannedReason;
        this.breakNotice = breakNotice;
        this.dayOnlineDuration = dayOnlineDuration;
        this.age = age;
    }

    public int getStatus() {
        return status;
    }

    public int getBannedType() {
        return bannedType;
    }

    public int getRealUser() {
        return realUser;
    }

    public String getBannedReason() {
        return bannedReason;
    }

    public String getBreakNotice() {
        return breakNotice;
    }

    public long getDayOnlineDuration() {
        return dayOnlineDuration;
    }

    public int getAge() {
        return age;
    }
}

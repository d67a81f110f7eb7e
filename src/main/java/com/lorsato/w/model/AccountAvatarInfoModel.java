/*
 * Pairs an account id with an avatar version in a small mutable holder; the constructor sets both
 * fields, and the getters and setters read or replace them without checks.
 */
package com.lorsato.w.model;

public class AccountAvatarInfoModel {

    private long accountId;

    private int avatarVersion;
    
    public AccountAvatarInfoModel(long _accountId, int _avatarVersion)
    {
        this.accountId = _accountId;
        this.avatarVersion = _avatarVersion;
    }
    
    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getAvatarVersion() {
        return avatarVersion;
    }

    public void setAvatarVersion(int avatarVersion) {
        this.avatarVersion = avatarVersion;
    }


}

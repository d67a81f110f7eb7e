/*
 * Holds one poll participant as a serializable value: the account id, the avatar version and the
 * relation code. The fields are public and also have getters and setters, so both routes read and
 * write the same state. The defaults of avatarVersion 1 and oppositeRelationType 0 last only when
 * the no-argument constructor is used.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class PollAccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * W平台的accountId
     */
    public long accountId;

    /**
     * 用户头像版本
     * 作用: 去判断要不要更新用户头像
     */
    public int avatarVersion = 1;

    /**
     * 当前用户和这个人的关系 OppositeRelationType
     */
    public int oppositeRelationType = 0;

    /**
     * Leaves accountId at 0, avatarVersion at 1 and oppositeRelationType at 0.
     */
    public PollAccountInfo() {

    }

    public PollAccountInfo(long accountId, int avatarVersion, int oppositeRelationType) {
        this.accountId = accountId;
        this.avatarVersion = avatarVersion;
        this.oppositeRelationType = oppositeRelationType;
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

    public int getOppositeRelationType() {
        return oppositeRelationType;
    }

    public void setOppositeRelationType(int oppositeRelationType) {
        this.oppositeRelationType = oppositeRelationType;
    }

    @Override
    public String toString() {
        return "PollAccountInfo{" +
                "accountId=" + accountId +
                ", avatarVersion=" + avatarVersion +
                ", oppositeRelationType=" + oppositeRelationType +
                '}';
    }
}

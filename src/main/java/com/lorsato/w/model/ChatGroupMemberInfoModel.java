/*
 * Serializable, mutable record of one chat group member: account id, a time value, profile text,
 * avatar version, sex, four flags and the relation values in both directions.
 * ChatGroupInfoModel.jsonStrToObj builds instances through the full constructor, and the setters
 * change single fields afterwards.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class ChatGroupMemberInfoModel implements Serializable
{

    /**
     * Fixed stream version; Java serialization rejects a stored instance written under a different
     * value.
     */
    private static final long serialVersionUID = 2359689323652931250L;

    private long accountId;

    private long time;

    private String nickname;

    private int avatarVersion;
    
    private String signature;
    
    private int sex;

    private boolean bOwner;

    private boolean bSilent;

    private boolean bBlocked;

    private boolean bCertified;

    private int relationType;
    
    private int oppositeRelationType;

    /**
     * Leaves every field at its Java default: 0, null or false.
     */
    public ChatGroupMemberInfoModel()
    {

    }

    /**
     * Assigns each argument to the field of the same meaning. jsonStrToObj relies on this
     * positional order, with sex before signature and relationType before oppositeRelationType,
     * and a swap of two booleans or two ints would still compile.
     */
    public ChatGroupMemberInfoModel(long _accountId, long _time, String _nickname, int _avatarVersion, int _sex, String _signature, boolean _bOwner, boolean _bSilent, boolean _blocked, boolean _bCertified, int _relationType, int _oppositeRelationType)
    {
        this.accountId = _accountId;
        this.time = _time;
        this.nickname = _nickname;
        this.avatarVersion = _avatarVersion;
        this.bOwner = _bOwner;
        this.bSilent = _bSilent;
        this.bBlocked = _blocked;
        this.sex = _sex;
        this.signature = _signature;
        this.bCertified = _bCertified;
        this.relationType = _relationType;
        this.oppositeRelationType = _oppositeRelationType;
    }

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long _accountId)
    {
        this.accountId = _accountId;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long _time)
    {
        this.time = _time;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String _nickname)
    {
        this.nickname = _nickname;
    }

    public int getAvatarVersion()
    {
        return avatarVersion;
    }

    public void setAvatarVersion(int avatarVersion)
    {
        this.avatarVersion = avatarVersion;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public boolean isOwner()
    {
        return bOwner;
    }

    public void setOwner(boolean bOwner)
    {
        this.bOwner = bOwner;
    }

    public boolean isSilent()
    {
        return bSilent;
    }

    public void setSilent(boolean bSilent)
    {
        this.bSilent = bSilent;
    }

    public boolean isBlocked()
    {
        return bBlocked;
    }

    public void setBlocked(boolean bBlocked)
    {
        this.bBlocked = bBlocked;
    }

    /**
     * Certification is a boolean here, while AccountModel keeps it as an int.
     */
    public boolean isCertified()
    {
        return bCertified;
    }

    public void setCertified(boolean _bCertified)
    {
        this.bCertified = _bCertified;
    }

    public int getRelationType()
    {
        return relationType;
    }

    public void setRelationType(int relationType)
    {
        this.relationType = relationType;
    }
    
    /**
     * oppositeRelationType and relationType are stored independently, and no method keeps them in
     * step.
     */
    public int getOppositeRelationType() {
        return oppositeRelationType;
    }

    public void setOppositeRelationType(int oppositeRelationType) {
        this.oppositeRelationType = oppositeRelationType;
    }
}

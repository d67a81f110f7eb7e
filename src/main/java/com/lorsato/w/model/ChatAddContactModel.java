/*
 * Mutable row model that pairs an account id and a contact name with a checkbox state and an
 * optional file path; setCheckBoxStatus flips the box after construction.
 */
package com.lorsato.w.model;

public class ChatAddContactModel{
    
    private long accountId = 0;
    private String contactName;
    private String filePath;
    private boolean checkBoxStatus = false;
    
    /**
     * Leaves accountId 0, checkBoxStatus false and both strings null.
     */
    public ChatAddContactModel(){}
    
    /**
     * Leaves filePath null.
     */
    public ChatAddContactModel(long _accountId, String _contactName, boolean _checkBoxStatus)
    {
        this.contactName = _contactName;
        this.accountId = _accountId;
        this.checkBoxStatus = _checkBoxStatus;
    }
    
    /**
     * Argument order differs from the three-argument form: file path first, name second and
     * account id third.
     */
    public ChatAddContactModel(String _filePath,String _contactName,long _accountId, boolean _checkBoxStatus)
    {
        this.filePath = _filePath;
        this.contactName = _contactName;
        this.accountId = _accountId;
        this.checkBoxStatus = _checkBoxStatus;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    public String getContactName()
    {
        return contactName;
    }
    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }
    public boolean isCheckBoxStatus()
    {
        return checkBoxStatus;
    }
    public void setCheckBoxStatus(boolean checkBoxStatus)
    {
        this.checkBoxStatus = checkBoxStatus;
    }
    public long getAccountId()
    {
        return accountId;
    }
    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }
    
}

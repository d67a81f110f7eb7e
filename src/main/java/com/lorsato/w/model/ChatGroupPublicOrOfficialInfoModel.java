/*
 * Serializable summary of a group with official, public and membership flags plus an array of
 * member ids. The static jonsStrToObj turns a JSON array of numbers into the Long array that the
 * constructor and setFront9MemberIds accept. Every return path of that parser yields an array, so
 * it never returns null.
 */
package com.lorsato.w.model;

import com.lorsato.w.utils.Validator;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatGroupPublicOrOfficialInfoModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    private long id;

    private boolean bOfficial = false;
    
    private boolean bPublic = false;

    /**
     * Avatar version starts at 1 here and title starts null rather than empty, but the only
     * constructor overwrites both.
     */
    private int avatarVersion = 1;

    private String title = null;

    private String description = "";
    
    private boolean bMember = false;
    
    /**
     * Starts as an empty array; the constructor and setter store the given array reference as it
     * is.
     */
    private Long[] front9MemberIds = new Long[0];
    
    
    
    public ChatGroupPublicOrOfficialInfoModel(long _id, boolean _bOfficial, boolean _bPublic,
            int _avatarVersion, String _title, String _description,
            boolean _bMember, Long[] _front9MemberIds)
    {
        super();
        this.id = _id;
        this.bOfficial = _bOfficial;
        this.bPublic = _bPublic;
        this.avatarVersion = _avatarVersion;
        this.title = _title;
        this.description = _description;
        this.bMember = _bMember;
        this.front9MemberIds = _front9MemberIds;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public boolean isOfficial()
    {
        return bOfficial;
    }

    public void setOfficial(boolean bOfficial)
    {
        this.bOfficial = bOfficial;
    }

    public boolean isPublic()
    {
        return bPublic;
    }

    public void setPublic(boolean bPublic)
    {
        this.bPublic = bPublic;
    }

    public int getAvatarVersion()
    {
        return avatarVersion;
    }

    public void setAvatarVersion(int avatarVersion)
    {
        this.avatarVersion = avatarVersion;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isMember()
    {
        return bMember;
    }

    public void setMember(boolean bMember)
    {
        this.bMember = bMember;
    }

    public Long[] getFront9MemberIds()
    {
        return front9MemberIds;
    }

    public void setFront9MemberIds(Long[] front9MemberIds)
    {
        this.front9MemberIds = front9MemberIds;
    }
  
    public static Long[] jonsStrToObj(String _str)
    {
        Long[] ls;      
        try
        {
            // Empty input, as judged by Validator.isEmpty, yields a zero-length array instead of
            // null.
            if (Validator.isEmpty(_str))
            {
                ls = new Long[0];
            }else
            {
                JSONArray arr = new JSONArray(_str);
                // The array is sized to the JSON length, and each element is boxed from getLong;
                // for "[3,7]" the result is {3L, 7L}.
                ls = new Long[arr.length()];
                for (int i = 0; i < arr.length(); i++)
                {
                    ls[i] = arr.getLong(i);
                }                
            }
           
        }
        catch (JSONException _e)
        {
            _e.printStackTrace();
            // A malformed string or a non-numeric element drops any partial results and yields an
            // empty array, so an error looks the same as empty input.
            ls = new Long[0];
        }
        return ls;
    }

}

/*
 * Mutable, serializable description of one chat group, with its flags, location, category and
 * member list. jsonStrToObj parses a JSON array of member objects into ChatGroupMemberInfoModel
 * instances and fills missing or null keys with fixed defaults. It returns a new list without
 * storing it in groupMemberInfos; setGroupMemberInfos is the way to attach that list to the group.
 */
package com.lorsato.w.model;

import com.lorsato.w.utils.Validator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupInfoModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    private long groupId;

    /**
     * Flags, avatar version, points and the two text fields start at false, 0 or an empty string,
     * while city, country and state start null.
     */
    private boolean bOffical = false;

    private boolean bPublic = false;

    private int avatarVersion = 0;

    private String title = "";

    private String description = "";

    private int points = 0;
    
    private String city;
    
    private String country;
    
    private String state;
    
    private int categoryId;
    
    private boolean bClosed = false;
    
    /**
     * Starts as an empty list, but setGroupMemberInfos stores any reference it gets, including
     * null, and the getter returns this same list for in-place edits.
     */
    private ArrayList<ChatGroupMemberInfoModel> groupMemberInfos = new ArrayList<ChatGroupMemberInfoModel>(0);

    public long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(long _groupId)
    {
        this.groupId = _groupId;
    }

    public boolean isOffical()
    {
        return bOffical;
    }

    public void setOffical(boolean _b)
    {
        this.bOffical = _b;
    }

    public boolean isPublic()
    {
        return bPublic;
    }

    public void setPublic(boolean _b)
    {
        this.bPublic = _b;
    }

    public int getAvatarVersion()
    {
        return avatarVersion;
    }

    public void setAvatarVersion(int _avatarVersion)
    {
        this.avatarVersion = _avatarVersion;
    }

    public ArrayList<ChatGroupMemberInfoModel> getGroupMemberInfos()
    {
        return groupMemberInfos;
    }

    public void setGroupMemberInfos(ArrayList<ChatGroupMemberInfoModel> _groupMemberInfos)
    {
        this.groupMemberInfos = _groupMemberInfos;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String _title)
    {
        this.title = _title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getPoints()
    {
        return points;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public boolean isbClosed()
    {
        return bClosed;
    }

    public void setbClosed(boolean bClosed)
    {
        this.bClosed = bClosed;
    }

    //把json转化为对象
    public ArrayList<ChatGroupMemberInfoModel> jsonStrToObj(String _str)
    {
        // A new list is built on each call; it stays empty for empty input and is replaced by null
        // if parsing fails.
        ArrayList<ChatGroupMemberInfoModel> list = new ArrayList<ChatGroupMemberInfoModel>(0);      
        try
        {
            // Validator.isEmpty decides the empty case, which skips parsing and returns the empty
            // list rather than null.
            if (!Validator.isEmpty(_str))
            {
                JSONArray arr = new JSONArray(_str);

                for (int i = 0; i < arr.length(); i++)
                {
                    // These defaults are declared inside the loop, so each element starts fresh
                    // and no value carries over from the previous member.
                    long accountId = 0;
                    long time = 0;
                    String nickname = "";
                    int avatarVersion = 0;  
                    int sex=0;
                    String signature = "";
                    boolean bOwner = false;
                    boolean bSilent = false;
                    boolean bBlocked = false;
                    boolean bCertified = false;
                    int relationType = 0;
                    int oppositeRelationType = 0;

                    // getJSONObject throws JSONException when an element is not an object, which
                    // aborts the whole parse instead of skipping that element.
                    JSONObject obj = arr.getJSONObject(i);

                    // isNull is true for a missing key and for an explicit JSON null, so either
                    // case keeps the default. For example, {"accountId":5,"owner":true} yields
                    // accountId 5 and owner true, with time 0, nickname "" and every other field
                    // false or 0.
                    if (!obj.isNull("accountId"))
                    {
                        accountId = obj.getLong("accountId");
                    }

                    if (!obj.isNull("time"))
                    {
                        time = obj.getLong("time");
                    }

                    if (!obj.isNull("nickname"))
                    {
                        nickname = obj.getString("nickname");
                    }

                    if (!obj.isNull("avatarVersion"))
                    {
                        avatarVersion = obj.getInt("avatarVersion");
                    }

                    // A present value that cannot be read as the requested type, such as
                    // "sex":"x", throws JSONException and makes the method return null.
                    if (!obj.isNull("sex"))
                    {
                        sex = obj.getInt("sex");
                    }
                    
                    if (!obj.isNull("signature"))
                    {
                        signature = obj.getString("signature");
                    }

                    if (!obj.isNull("owner"))
                    {
                        bOwner = obj.getBoolean("owner");
                    }

                    if (!obj.isNull("silent"))
                    {
                        bSilent = obj.getBoolean("silent");
                    }

                    if (!obj.isNull("blocked"))
                    {
                        bBlocked = obj.getBoolean("blocked");
                    }

                    if (!obj.isNull("certified"))
                    {
                        bCertified = obj.getBoolean("certified");
                    }

                    if (!obj.isNull("relationType"))
                    {
                        relationType = obj.getInt("relationType");
                    }
                    if (!obj.isNull("oppositeRelationType"))
                    {
                        oppositeRelationType = obj.getInt("oppositeRelationType");
                    }
                    
                    // Argument order matches the member constructor: sex comes before signature,
                    // and the four booleans run owner, silent, blocked, certified.
                    list.add(new ChatGroupMemberInfoModel(accountId, time, nickname, avatarVersion, sex, signature, bOwner, bSilent, bBlocked, bCertified, relationType, oppositeRelationType));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Any parse error discards the members already built, so null signals failure while an
            // empty list signals empty input.
            list = null;
        }
        return list;
    }
}

/*
 * Holds one post's data as a serializable value object, filled through constructors that each set
 * a different subset of fields. The no-argument constructor sets the defaults: counters 0, opinion
 * -1, accountAvatarVersion 1 and bShareFixed 0. The partial constructors call it first, so fields
 * they don't take keep those defaults. The sixteen-argument constructor does not chain and sets
 * every field except addPostData directly, and all other state goes through plain getters and
 * setters with no checks.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PostModel implements Serializable {
    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize; changing the
     * number makes those fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
	private long id;
	private long postId;
	private long parentPostId;
	private long accountId;
    private String accountName;
	private long time;
	private int viewCount;
	private int thumpUpCount;
	private int thumpDownCount;
	private int commentCount;
	private String postText;
	private String postImagesIds;
	/**
	 * Defaults to -1 through the no-argument constructor; only the constructors that take an
	 * opinion argument, or setOpinion, change it.
	 */
	private int opinion;
	private int accountAvatarVersion;
	/**
	 * Null unless set by the list constructor or setAddPostData; the list is stored by reference,
	 * so the caller's later changes to it show through here.
	 */
	private ArrayList<HashMap<String, Object>> addPostData;
	private int bShareFixed;
    private boolean bonus;



    /**
     * Sets the defaults that the chaining constructors start from; ids and time stay 0 and the
     * text fields null by Java's field defaults.
     */
    public PostModel() {
        this.viewCount = 0;
        this.thumpUpCount = 0;
        this.thumpDownCount = 0;
        this.commentCount = 0;
        this.opinion = -1;
        this.accountAvatarVersion = 1;
        this.bShareFixed = 0;
    }

    /**
     * Builds a counters-only instance keyed by postId. Calling this() first keeps
     * accountAvatarVersion at 1 and bShareFixed at 0, while the passed counts and opinion
     * overwrite the defaults.
     */
    public PostModel(long postId, int viewCount, int thumpUpCount, int thumpDownCount,
            int commentCount, int opinion) {
        this();
        this.postId = postId;
        this.viewCount = viewCount;
        this.thumpUpCount = thumpUpCount;
        this.thumpDownCount = thumpDownCount;
        this.commentCount = commentCount;
        this.opinion = opinion;
    }

    /**
     * Builds an instance describing who acted and when. The actionTime argument is stored in time,
     * and every counter keeps its 0 default.
     */
    public PostModel(long id, long accountId, int accountAvatarVersion,
	        long parentPostId, long actionTime, String accountName) {
        this();
	    this.id = id;
	    this.accountId = accountId;
	    this.accountAvatarVersion = accountAvatarVersion;
	    this.parentPostId = parentPostId;
	    this.time = actionTime;
	    this.accountName = accountName;
	}

    /**
     * Because this constructor skips this(), opinion 0 stays 0 rather than becoming -1, and
     * addPostData stays null. The argument order differs from the field order (commentCount comes
     * before thumpUpCount), so swapped ints still compile.
     */
    public PostModel(long id, long postId, long accountId, String accountName,
            int accountAvatarVersion, long parentPostId, long time, int viewCount,
            int commentCount, int thumpUpCount, int thumpDownCount, String postText,
            String postImagesIds, int opinion, int bShareFixed,boolean bonus) {
        this.id = id;
        this.postId = postId;
        this.accountId = accountId;
        this.accountName = accountName;
        this.accountAvatarVersion = accountAvatarVersion;
        this.parentPostId = parentPostId;
        this.time = time;
        this.viewCount = viewCount;
        this.commentCount = commentCount;
        this.thumpUpCount = thumpUpCount;
        this.thumpDownCount = thumpDownCount;
        this.postText = postText;
        this.postImagesIds = postImagesIds;
        this.opinion = opinion;
        this.bShareFixed = bShareFixed;
        this.bonus=bonus;
    }

	/**
	 * Every other field keeps the no-argument defaults, so id and postId are 0 until set.
	 */
	public PostModel(ArrayList<HashMap<String, Object>> addPostData) {
	    this();
		// for add post
		this.addPostData = addPostData;
	}

	public int getOpinion() {
		return opinion;
	}

	public void setOpinion(int opinion) {
		this.opinion = opinion;
	}

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountAvatarVersion() {
        return accountAvatarVersion;
    }

    public void setAccountAvatarVersion(int _accountAvatarVersion) {
        this.accountAvatarVersion = _accountAvatarVersion;
    }

    public String getPostImagesIds() {
        return postImagesIds;
    }

    public void setPostImagesIds(String postImagesIds) {
        this.postImagesIds = postImagesIds;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentPostId() {
        return parentPostId;
    }

    public void setParentPostId(long parentPostId) {
        this.parentPostId = parentPostId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getThumpUpCount() {
        return thumpUpCount;
    }

    public void setThumpUpCount(int thumpUpCount) {
        this.thumpUpCount = thumpUpCount;
    }

    public int getThumpDownCount() {
        return thumpDownCount;
    }

    public void setThumpDownCount(int thumpDownCount) {
        this.thumpDownCount = thumpDownCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ArrayList<HashMap<String, Object>> getAddPostData() {
        return addPostData;
    }

    public void setAddPostData(ArrayList<HashMap<String, Object>> addPostData) {
        this.addPostData = addPostData;
    }

    public int getbShareFixed() {
        return bShareFixed;
    }

    public void setbShareFixed(int bShareFixed) {
        this.bShareFixed = bShareFixed;
    }

    /**
     * Reads bonus; callers must use getbBonus, since the class has neither isBonus nor getBonus.
     */
    public boolean getbBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }
}

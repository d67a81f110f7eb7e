/*
 * Holds an entry relating a post to actions on it, combining post content and counters with action
 * data in one serializable object. The action data covers the actor, type, string, time and read
 * flag. The constructors build on one another: the fourteen-argument post constructor fills the
 * post fields and relationType. The twenty-three-argument constructor calls it with relationType 0
 * and then adds the action and account fields, and the twenty-four-argument one adds bBreakPoint
 * last. Accessors just read or write a field, except setPostId, which ignores values that are not
 * positive.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class PostRelatedModel implements Serializable {
	/**
	 * Changing this fixed number makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1209880534310411597L;
	private long id;
	private long postRelatedId;
	private long hostAccountId;
	private long postId;
	private long postAccountId;
	private long actionPostId;
	private long actionAccountId;
	/**
	 * Shared by the post and action constructors: both store their time argument here, so it is
	 * the only timestamp the object keeps.
	 */
	private long actionTime;
	private int actionType;
	private String actionString;
	private int bRead;
	private int bBreakPoint;
	private String postAccountName;
	private String actionAccountName;
	private String postText;
	private String postImageIds;
	private int viewCount;
	private int thumpUpCount;
	private int thumpDownCount;
	private int commentCount;
    private int postAccountAvatarVersion;
    private int actionAccountAvatarVersion;
 
    /**
     * Kept as an opaque string; the class neither parses nor checks its content.
     */
    private String jsonContent;
    private boolean bonus;
    /**
     * Zeroes postRelatedId explicitly; it is already 0 by field default, so every chaining
     * constructor starts from an all-default object.
     */
    public PostRelatedModel() {
        postRelatedId = 0;
    }

    /**
     * Counters-only instance: the names, the action fields and relationType stay at their
     * defaults.
     */
    public PostRelatedModel(long postId, int viewCount, int thumpUpCount, int thumpDownCount,
            int commentCount) {
        this();
        this.postId = postId;
        this.viewCount = viewCount;
        this.thumpUpCount = thumpUpCount;
        this.thumpDownCount = thumpDownCount;
        this.commentCount = commentCount;
    }

    /**
     * This is the only constructor that takes relationType from its caller, since the longer
     * constructors pass it 0. hostAccountId, bRead, bBreakPoint and the action fields stay 0 or
     * null here.
     */
    public PostRelatedModel(long postId, long postAccountId, long actionTime,
            String postAccountName, int postAccountAvatarVersion, int relationType, String postText,
            String postImageIds, int thumpUpCount, int thumpDownCount, int commentCount,
            int viewCount, String jsonContent, boolean bonus) {
        this();
        this.postId = postId;
        this.postAccountId = postAccountId;
        this.actionTime = actionTime;
        this.postAccountName = postAccountName;
        this.postAccountAvatarVersion = postAccountAvatarVersion;
        this.relationType = relationType;
        this.postText = postText;
        this.postImageIds = postImageIds;
        this.thumpUpCount = thumpUpCount;
        this.thumpDownCount = thumpDownCount;
        this.commentCount = commentCount;
        this.viewCount = viewCount;
        this.jsonContent = jsonContent;
        this.bonus=bonus;
    }

    /**
     * Builds an action-only entry. postId, the counters and the post fields keep their defaults,
     * so getPostId returns 0 until a positive value is set.
     */
    public PostRelatedModel(long _postRelatedId, String _actionAccountName, int _actionType,
            String _actionString, long _actionTime) {
        this();
        this.postRelatedId = _postRelatedId;
        this.actionAccountName = _actionAccountName;
        this.actionType = _actionType;
        this.actionString = _actionString;
        this.actionTime = _actionTime;
    }

    /**
     * Set only by the twenty-four-argument constructor or setbBreakPoint; every other constructor
     * leaves it 0.
     */
    public int getbBreakPoint() {
        return bBreakPoint;
    }

    public void setbBreakPoint(int bBreakPoint) {
        this.bBreakPoint = bBreakPoint;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Chains to the fourteen-argument constructor for the post fields, passing 0 as relationType,
     * then adds the action and account fields. Afterwards getRelationType returns 0 until
     * setRelationType is called, and bBreakPoint is still 0.
     */
    public PostRelatedModel(long id, long postRelatedId, long hostAccountId, long postId,
            long postAccountId, long actionPostId, long actionAccountId, long actionTime,
            int actionType, String actionString, int bRead, String postAccountName,
            String actionAccountName, String postText, String postImageIds, int viewCount,
            int thumpUpCount, int thumpDownCount, int commentCount, int postAccountAvatarVersion,
            int actionAccountAvatarVersion, String jsonContent,boolean bonus) {
        this(postId, postAccountId, actionTime, postAccountName, postAccountAvatarVersion,
                0, postText, postImageIds, thumpUpCount, thumpDownCount, commentCount, viewCount,
                jsonContent,bonus);
        this.id = id;
        this.postRelatedId = postRelatedId;
        this.hostAccountId = hostAccountId;
        this.actionPostId = actionPostId;
        this.actionAccountId = actionAccountId;
        this.actionType = actionType;
        this.actionString = actionString;
        this.bRead = bRead;
        this.actionAccountName = actionAccountName;
        this.actionAccountAvatarVersion = actionAccountAvatarVersion;
        this.bonus=bonus;
        setJsonContent(jsonContent);
    }

    /**
     * Delegates every other field to the twenty-three-argument constructor and only then stores
     * bBreakPoint. The full chain therefore runs no-argument, post, action, then bBreakPoint.
     */
    public PostRelatedModel(long id, long postRelatedId, long hostAccountId, long postId,
            long postAccountId, long actionPostId, long actionAccountId, long actionTime,
            int actionType, String actionString, int bRead, String postAccountName,
            String actionAccountName, String postText, String postImageIds, int viewCount,
            int thumpUpCount, int thumpDownCount, int commentCount, int postAccountAvatarVersion,
            int actionAccountAvatarVersion, int bBreakPoint, String jsonContent,boolean bonus) {
        this(id, postRelatedId, hostAccountId, postId, postAccountId, actionPostId, actionAccountId,
                actionTime, actionType, actionString, bRead, postAccountName, actionAccountName,
                postText, postImageIds, viewCount, thumpUpCount, thumpDownCount, commentCount,
                postAccountAvatarVersion, actionAccountAvatarVersion, jsonContent,bonus);
        this.bBreakPoint = bBreakPoint;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPostAccountName() {
        return postAccountName;
    }

    public void setPostAccountName(String postAccountName) {
        this.postAccountName = postAccountName;
    }

    public String getActionAccountName() {
        return actionAccountName;
    }

    public void setActionAccountName(String actionAccountName) {
        this.actionAccountName = actionAccountName;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public long getHostAccountId() {
        return hostAccountId;
    }

    public void setHostAccountId(long hostAccountId) {
        this.hostAccountId = hostAccountId;
    }

    public long getPostId() {
        return postId;
    }

    /**
     * Leaves the current value unchanged for zero or negative ids, with no error: calling
     * setPostId(0) after postId 42 was set keeps 42. Constructors assign postId directly, so only
     * this setter applies the filter.
     */
    public void setPostId(long postId) {
        if (postId > 0) {
            this.postId = postId;
        }
    }

    public long getPostAccountId() {
        return postAccountId;
    }

    public void setPostAccountId(long postAccountId) {
        this.postAccountId = postAccountId;
    }

    public long getActionPostId() {
        return actionPostId;
    }

    public void setActionPostId(long actionPostId) {
        this.actionPostId = actionPostId;
    }

    public long getActionAccountId() {
        return actionAccountId;
    }

    public void setActionAccountId(long actionAccountId) {
        this.actionAccountId = actionAccountId;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionString() {
        return actionString;
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
    }

    public int getbRead() {
        return bRead;
    }

    public void setbRead(int bRead) {
        this.bRead = bRead;
    }

    public long getPostRelatedId() {
        return postRelatedId;
    }

    public void setPostRelatedId(long postRelatedId) {
        this.postRelatedId = postRelatedId;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getPostImageIds() {
        return postImageIds;
    }

    public void setPostImageIds(String postImageIds) {
        this.postImageIds = postImageIds;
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

    public int getPostAccountAvatarVersion() {
        return postAccountAvatarVersion;
    }

    public void setPostAccountAvatarVersion(int postAccountAvatarVersion) {
        this.postAccountAvatarVersion = postAccountAvatarVersion;
    }

    public int getActionAccountAvatarVersion() {
        return actionAccountAvatarVersion;
    }

    public void setActionAccountAvatarVersion(int actionAccountAvatarVersion) {
        this.actionAccountAvatarVersion = actionAccountAvatarVersion;
    }


  


 

	/**
	 * An ordinary instance field despite its place after the accessors. It defaults to 0 and is
	 * set only by the fourteen-argument constructor (which the longer ones call with 0) and by
	 * setRelationType.
	 */
	private int relationType;

	/**
	 * Prints postRelatedId under the label relativeId. It leaves out actionPostId, relationType,
	 * bBreakPoint, jsonContent, bonus and both avatar versions, so objects that differ only in
	 * those print the same.
	 */
	@Override
    public String toString() {
        return "PostRelatedModel [id=" + id + ", relativeId=" + postRelatedId + ", hostAccountId="
                + hostAccountId + ", postId=" + postId + ", postAccountId=" + postAccountId
                + ", actionAccountId=" + actionAccountId + ", actionTime=" + actionTime
                + ", actionType=" + actionType + ", actionString=" + actionString + ", bRead="
                + bRead + ", postAccountName=" + postAccountName + ", actionAccountName="
                + actionAccountName + ", postText=" + postText + ", postImageIds=" + postImageIds
                + ", viewCount=" + viewCount + ", thumpUpCount=" + thumpUpCount
                + ", thumpDownCount=" + thumpDownCount + ", commentCount=" + commentCount + "]";
    }


	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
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

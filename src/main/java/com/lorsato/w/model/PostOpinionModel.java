/*
 * Carries one opinion record linking a postId and an accountId to an int opinion, and can be built
 * empty, without its ids, or in full. getAsString flattens it to four strings in the order
 * opinionId, postId, accountId, opinion, leaving out id.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostOpinionModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
	private long opinionId;
	private long postId;
	private long accountId;
	private int opinion;

	/**
	 * Sets opinionId and postId to 0 explicitly; the other fields also start at 0 by Java
	 * defaults, so both chaining constructors begin from an all-zero record.
	 */
	public PostOpinionModel() {
        opinionId = 0;
        postId = 0;
	}

	/**
	 * Leaves id and opinionId at 0, so an instance built here has no record ids until setId or
	 * setOpinionId is called.
	 */
	public PostOpinionModel(long postId, long accountId, int opinion) {
	    this();
		this.postId = postId;
		this.accountId = accountId;
		this.opinion = opinion;
	}

	public PostOpinionModel(long id, long opinionId, long postId, long accountId, int opinion) {
	    this();
	    this.id = id;
		this.opinionId = opinionId;
		this.postId = postId;
		this.accountId = accountId;
		this.opinion = opinion;
	}

    @Override
    public String toString() {
        return "PostOpinionEntity [id=" + id + ", opinionId=" + opinionId + ", postId=" + postId
                + ", accountId=" + accountId + ", opinion=" + opinion + "]";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

	/**
	 * The positions are fixed. For example, opinionId 5, postId 12, accountId 3 and opinion 1 give
	 * ["5", "12", "3", "1"], and any consumer that indexes the list depends on this order.
	 */
	public ArrayList<String> getAsString() {
		ArrayList<String> postOpinion = new ArrayList<String>(0);

		postOpinion.add(String.valueOf(this.opinionId));
		postOpinion.add(String.valueOf(this.postId));
		postOpinion.add(String.valueOf(this.accountId));
		postOpinion.add(String.valueOf(this.opinion));

		return postOpinion;
	}

    public long getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(long opinionId) {
        this.opinionId = opinionId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getOpinion() {
        return opinion;
    }

    public void setOpinion(int opinion) {
        this.opinion = opinion;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}

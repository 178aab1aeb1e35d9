/*
 * A plain holder of three long counts with a getter and setter each; the counts are 0 until set,
 * and long keeps large counts from overflowing int.
 */
package com.ixbevo.express.model.FQL;

/**
 * The like, share and comment counts of one link (FQL's link_stat).
 */
public class FBStat {
	private long like_count;
	private long share_count;
	private long comment_count;

	public long getLike_count() {
		return like_count;
	}

	public void setLike_count(long like_count) {
		this.like_count = like_count;
	}

	public long getShare_count() {
		return share_count;
	}

	public void setShare_count(long share_count) {
		this.share_count = share_count;
	}

	public long getComment_count() {
		return comment_count;
	}

	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}
}

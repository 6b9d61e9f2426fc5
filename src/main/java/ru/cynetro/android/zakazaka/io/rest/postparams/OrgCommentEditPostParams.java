/*
 * Parameters for an "org.comment.edit" request. They replace the text and rating of an existing
 * comment, which is identified by its id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgCommentEditPostParams extends BasePostParams {

    /**
     * The comment's own id goes under the plain "id" key. The add request uses org_id instead.
     */
    @JsonProperty("id")
    private long commentID;

    @JsonProperty("comment")
    private String comment;

    @JsonProperty("rating")
    private int rating;

    public OrgCommentEditPostParams(UserInfo userInfo, long commentID, String comment, int rating) {
        super("org.comment.edit", userInfo);
        this.commentID = commentID;
        this.comment = comment;
        this.rating = rating;
    }

    public long getCommentID() {
        return commentID;
    }

    public String getComment() {
        return comment;
    }

    public int getRating() {
        return rating;
    }
}

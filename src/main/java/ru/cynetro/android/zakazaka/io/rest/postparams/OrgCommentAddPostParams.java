/*
 * Parameters for an "org.comment.add" request. They attach a comment text and an integer rating to
 * an organization, which is named by org_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgCommentAddPostParams extends BasePostParams {

    @JsonProperty("org_id")
    private long orgId;

    @JsonProperty("comment")
    private String comment;

    @JsonProperty("rating")
    private int rating;

    /**
     * All three values are stored as passed. The rating is not range-checked and the comment may
     * be null.
     */
    public OrgCommentAddPostParams(UserInfo userInfo, long orgId, String comment, int rating) {
        super("org.comment.add", userInfo);
        this.orgId = orgId;
        this.comment = comment;
        this.rating = rating;
    }

    public long getOrgId() {
        return orgId;
    }


    public String getComment() {
        return comment;
    }

    public int getRating() {
        return rating;
    }
}

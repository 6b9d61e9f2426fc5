/*
 * Parameters for an "org.comment.remove" request. They send the comment id under the "id" key.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgCommentRemovePostParams extends BasePostParams {

    @JsonProperty("id")
    private long commentID;

    public OrgCommentRemovePostParams(UserInfo userInfo, long commentID) {
        super("org.comment.remove", userInfo);
        this.commentID = commentID;
    }

    public long getCommentID() {
        return commentID;
    }
}

/*
 * Pairs an already written profile comment with a comment that can still be left and exposes both
 * through AllMyComments; UserCommentsAdapter picks which one a row shows by whether the old
 * comment's text is null.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileComment;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileCommentCan;
import ru.cynetro.android.zakazaka.ui.model.AllMyComments;

class MixComment implements AllMyComments {

    private ZakaProfileComment commentOld;
    private ZakaProfileCommentCan commentNew;

    /**
     * Both arguments are stored as given, and the setters can replace either one later.
     */
    MixComment(ZakaProfileComment zakaProfileComment, ZakaProfileCommentCan zakaProfileCommentCan) {
        this.commentOld = zakaProfileComment;
        this.commentNew = zakaProfileCommentCan;
    }

    @Override
    public ZakaProfileComment getCommentOld() {
        return commentOld;
    }

    public void setCommentOld(ZakaProfileComment commentOld) {
        this.commentOld = commentOld;
    }

    @Override
    public ZakaProfileCommentCan getCommentNew() {
        return commentNew;
    }

    public void setCommentNew(ZakaProfileCommentCan commentNew) {
        this.commentNew = commentNew;
    }
}

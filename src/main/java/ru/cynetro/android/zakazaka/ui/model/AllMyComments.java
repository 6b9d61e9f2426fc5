/*
 * Exposes two comment REST models, a ZakaProfileCommentCan through getCommentNew and a
 * ZakaProfileComment through getCommentOld.
 */
package ru.cynetro.android.zakazaka.ui.model;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileComment;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileCommentCan;

public interface AllMyComments {
    ZakaProfileCommentCan getCommentNew();

    ZakaProfileComment getCommentOld();
}

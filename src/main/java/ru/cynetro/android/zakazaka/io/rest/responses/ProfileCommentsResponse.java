/*
 * A BaseListResponse of ZakaProfileComment entries, where JSON keys with no matching property are
 * ignored rather than failing.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileComment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileCommentsResponse extends BaseListResponse<ZakaProfileComment> {
}

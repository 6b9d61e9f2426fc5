/*
 * Paged list of ZakaOrgComment entries, inheriting result unpacking from BaseListResponse.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgComment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerCommentsResponse extends BaseListResponse<ZakaOrgComment> {
}

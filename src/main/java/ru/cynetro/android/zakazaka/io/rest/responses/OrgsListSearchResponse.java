/*
 * Same shape as OrgsListResponse: a BaseListResponse of ZakaOrg whose unknown JSON keys are
 * ignored.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgsListSearchResponse extends BaseListResponse<ZakaOrg> {
}

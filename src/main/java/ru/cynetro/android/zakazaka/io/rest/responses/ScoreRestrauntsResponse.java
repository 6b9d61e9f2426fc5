/*
 * Same list shape as OrgsListResponse: a BaseListResponse of ZakaOrg that ignores unknown JSON
 * keys.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreRestrauntsResponse extends BaseListResponse<ZakaOrg> {
}

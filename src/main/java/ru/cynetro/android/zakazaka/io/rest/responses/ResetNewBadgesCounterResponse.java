/*
 * Adds nothing to BaseResponse, and any unknown JSON keys are skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetNewBadgesCounterResponse extends BaseResponse {

}

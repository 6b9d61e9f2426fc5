/*
 * Generic base for paged list responses: result unpacks into a BaseListResult, and each subclass
 * fixes that result's element type.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseListResponse<T> extends BaseResponse {
    private BaseListResult<T> result;

    public BaseListResult<T> getResult() {
        return result;
    }
}

package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.api.ApiPlugin;

/**
 * Runs requests off the caller's thread and posts each outcome on the bus: SERVER_ACTION_RESULT
 * with the response, SERVER_ACTION_FAILURE {request, error, recoverable}, and
 * SERVER_ACTION_REMOVED with a request given up after its retries.
 */
public interface ActionExecutor extends ApiPlugin {
    void execute(RequestBase request);
}

/*
 * Checked exception that carries a numeric response status code and repeats it in its message.
 */
package ru.pelraro.notify.core.utils;

public class ServerException extends Exception {
    private final int statusCode;

    public ServerException(int statusCode) {
        super("response code is " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

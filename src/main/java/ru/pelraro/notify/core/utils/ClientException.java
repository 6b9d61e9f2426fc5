package ru.pelraro.notify.core.utils;

/**
 * A request failed on this side, before or without a server answer.
 */
public class ClientException extends Exception {
    public enum ClientReason {
        DEFAULT,
        NETWORK_DISABLED
    }

    private final ClientReason reason;

    public ClientException(String message, ClientReason reason) {
        super(message);
        this.reason = reason;
    }

    public ClientException(Throwable cause) {
        super(cause);
        this.reason = ClientReason.DEFAULT;
    }

    public ClientReason getReason() {
        return reason;
    }
}

package ru.pelraro.notify.core.utils.json;

/**
 * The text is not JSON of the expected shape.
 */
public class JsonParseException extends RuntimeException {
    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

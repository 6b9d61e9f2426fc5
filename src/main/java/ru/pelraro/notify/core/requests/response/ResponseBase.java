package ru.pelraro.notify.core.requests.response;

import ru.pelraro.notify.core.requests.RequestBase;

/**
 * A parsed server answer, tied to the request it answers.
 */
public abstract class ResponseBase<T extends RequestBase> {
    private transient T owner;

    protected ResponseBase() {
    }

    public abstract boolean isOk();

    public T getOwner() {
        return owner;
    }

    public void setOwner(T owner) {
        this.owner = owner;
    }
}

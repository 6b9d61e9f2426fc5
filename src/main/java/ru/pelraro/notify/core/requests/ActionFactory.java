package ru.pelraro.notify.core.requests;

/**
 * Turns requests into their stored form and back, so pending requests outlive the process.
 */
public interface ActionFactory {
    ActionDescriptor createDescriptor(RequestBase request);

    RequestBase createRequest(ActionDescriptor descriptor);
}

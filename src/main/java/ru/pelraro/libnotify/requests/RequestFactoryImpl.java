/*
 * Creates the five notify request types and converts them to and from ActionDescriptor records, so
 * a request can be stored as a type tag plus serialized data and rebuilt later. Dependencies
 * arrive as Lazy handles and are resolved only when a request is built, so constructing the
 * factory creates none of them. Fresh requests take their inputs from method arguments, and
 * rebuilt ones take them from the descriptor's data, except events requests, which are built from
 * current dependencies either way. createDescriptor and createRequest must stay in step: each type
 * handled by one needs a matching branch in the other.
 */
package ru.pelraro.libnotify.requests;

import dagger.Lazy;

import javax.inject.Inject;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.storage.ContentStorage;
import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.ActionDescriptor;
import ru.pelraro.notify.core.requests.ActionFactory;
import ru.pelraro.notify.core.requests.RequestBase;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.utils.FileLog;

/**
 * Actual implementation of notify request factory
 */
public final class RequestFactoryImpl implements RequestFactory, ActionFactory {
    /**
     * Passed unwrapped to instance and events requests, both fresh and rebuilt.
     */
    private final NotifyResourceParams apiRequest;
    private final Lazy<InstanceData> instanceDataLazy;
    /**
     * The location provider and SIM reader stay Lazy and are handed to InstanceRequest as such, so
     * that request decides when to resolve them.
     */
    private final Lazy<LocationProvider> locationProviderLazy;
    private final Lazy<GcmRegistrar> gcmRegistrarLazy;
    private final Lazy<NotificationPreferences> notifyApiLazy;
    private final Lazy<ApiEventPlugin> eventsApiLazy;
    /**
     * Content storage is likewise passed to ContentApiRequest as a Lazy handle rather than
     * resolved here.
     */
    private final Lazy<ContentStorage> contentStorageLazy;
    private final Lazy<SimCardReader> simCardReaderLazy;
    private final Lazy<NetworkManager> networkManagerLazy;
    /**
     * The same start config is given to every request this factory builds.
     */
    private final ApplicationModule.ApplicationStartConfig startConfig;

    /**
     * Only stores its arguments; no Lazy is resolved during construction.
     */
    @Inject
    RequestFactoryImpl(NotifyResourceParams bundleApiRequest,
                       Lazy<InstanceData> instanceDataLazy,
                       Lazy<LocationProvider> locationProviderLazy,
                       Lazy<GcmRegistrar> gcmRegistrarLazy,
                       Lazy<NotificationPreferences> notificationPreferencesLazy,
                       Lazy<ApiEventPlugin> apiEventPluginLazy,
                       Lazy<ContentStorage> contentStorageLazy,
                       Lazy<SimCardReader> simCardReaderLazy,
                       Lazy<NetworkManager> networkManagerLazy,
                       ApplicationModule.ApplicationStartConfig startConfig) {
        this.apiRequest = bundleApiRequest;
        this.instanceDataLazy = instanceDataLazy;
        this.locationProviderLazy = locationProviderLazy;
        this.gcmRegistrarLazy = gcmRegistrarLazy;
        this.notifyApiLazy = notificationPreferencesLazy;
        this.eventsApiLazy = apiEventPluginLazy;
        this.contentStorageLazy = contentStorageLazy;
        this.simCardReaderLazy = simCardReaderLazy;
        this.networkManagerLazy = networkManagerLazy;
        this.startConfig = startConfig;
    }

    @Override
    public final CallbackApiRequest createCallbackRequest(String callbackUrl) {
        // Instance data is resolved here only to obtain its Android context.
        return new CallbackApiRequest(instanceDataLazy.get().getContext(),
                networkManagerLazy.get(),
                startConfig,
                callbackUrl);
    }

    @Override
    public final ContentApiRequest createContentRequest(String metadata, String url) {
        return new ContentApiRequest(instanceDataLazy.get().getContext(),
                networkManagerLazy.get(),
                startConfig,
                contentStorageLazy,
                metadata,
                url);
    }

    @Override
    public final InstanceRequest createInstanceRequest() {
        // Unlike the rebuilt form in createRequest, this one receives the GCM registrar, resolved
        // at creation time.
        return new InstanceRequest(networkManagerLazy.get(),
                apiRequest,
                instanceDataLazy.get(),
                locationProviderLazy,
                simCardReaderLazy,
                gcmRegistrarLazy.get(),
                notifyApiLazy.get(),
                startConfig);
    }

    @Override
    public final PushStatusApiRequest createPushStatusRequest(String metadata,
                                                              String status,
                                                              long timestamp) {
        return new PushStatusApiRequest(instanceDataLazy.get(),
                networkManagerLazy.get(),
                startConfig,
                metadata,
                status,
                timestamp);
    }

    @Override
    public final EventsApiRequest createEventsRequest() {
        return new EventsApiRequest(instanceDataLazy.get(),
                networkManagerLazy.get(),
                apiRequest,
                startConfig,
                notifyApiLazy.get(),
                eventsApiLazy.get());
    }

    @Override
    public final ActionDescriptor createDescriptor(RequestBase request) {
        // Maps each concrete request class to its descriptor type and stores that request's
        // serialized data; any other RequestBase subclass is logged and rejected with
        // IllegalArgumentException.
        if (request instanceof InstanceRequest) {
            return new ActionDescriptor(ActionDescriptor.Type.INSTANCE, request.getSerializedData());
        } else if (request instanceof EventsApiRequest) {
            return new ActionDescriptor(ActionDescriptor.Type.EVENTS, request.getSerializedData());
        } else if (request instanceof ContentApiRequest) {
            return new ActionDescriptor(ActionDescriptor.Type.CONTENT, request.getSerializedData());
        } else if (request instanceof CallbackApiRequest) {
            return new ActionDescriptor(ActionDescriptor.Type.CALLBACK, request.getSerializedData());
        } else if (request instanceof PushStatusApiRequest) {
            return new ActionDescriptor(ActionDescriptor.Type.NOTIFY_PUSH_STATUS, request.getSerializedData());
        } else {
            FileLog.e("NotifyRequestFactoryImpl", request.getClass().getName()
                    + " type is not supported");
            throw new IllegalArgumentException("Request type is not supported");
        }
    }

    @Override
    public final RequestBase createRequest(ActionDescriptor descriptor) {
        // Checked before the switch, because switching on a null enum would throw
        // NullPointerException instead of this message.
        if (descriptor.type == null) {
            throw new IllegalArgumentException("Null type is not supported");
        }
        switch (descriptor.type) {
            case INSTANCE:
                // A rebuilt instance request takes the stored serialized data and, unlike
                // createInstanceRequest, gets no GCM registrar.
                return new InstanceRequest(networkManagerLazy.get(),
                        apiRequest,
                        instanceDataLazy.get(),
                        locationProviderLazy,
                        simCardReaderLazy,
                        notifyApiLazy.get(),
                        startConfig,
                        descriptor.getData());
            case EVENTS:
                // The descriptor's data is not used for events; the request is built exactly as
                // createEventsRequest builds it.
                return new EventsApiRequest(instanceDataLazy.get(),
                        networkManagerLazy.get(),
                        apiRequest,
                        startConfig,
                        notifyApiLazy.get(),
                        eventsApiLazy.get());
            case CONTENT:
                // Content and callback requests are restored from the stored serialized data
                // instead of from a metadata or URL argument.
                return new ContentApiRequest(instanceDataLazy.get().getContext(),
                        networkManagerLazy.get(),
                        startConfig,
                        contentStorageLazy,
                        descriptor.getData());
            case CALLBACK:
                return new CallbackApiRequest(instanceDataLazy.get().getContext(),
                        networkManagerLazy.get(),
                        startConfig,
                        descriptor.getData());
            case NOTIFY_PUSH_STATUS:
                return new PushStatusApiRequest(instanceDataLazy.get(),
                        networkManagerLazy.get(),
                        startConfig,
                        descriptor.getData());
            // Reached for enum constants that have no case here.
            default:
                throw new IllegalArgumentException(descriptor.type + " type is not supported");
        }
    }
}

/*
 * Contract for obtaining an SSLSocketFactory, given a fallback factory as input.
 */
package ru.pelraro.notify.core.utils;

import javax.net.ssl.SSLSocketFactory;

public interface SocketFactoryProvider {
    SSLSocketFactory getSSLFactory(SSLSocketFactory fallbackFactory);
}

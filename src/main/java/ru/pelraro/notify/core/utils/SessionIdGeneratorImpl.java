/*
 * Produces session identifiers as hex text built from 16 random bytes.
 */
package ru.pelraro.notify.core.utils;

import java.security.SecureRandom;

import javax.inject.Inject;

public class SessionIdGeneratorImpl implements SessionIdGenerator {

    private static final int DEFAULT_SESSION_ID_LENGTH = 16;

    @Inject
    public SessionIdGeneratorImpl() {
    }

    @Override
    public String generateId() {
        PRNGFixes.apply();
        // A new SecureRandom is created on every call, so no generator state is shared between
        // calls or threads.
        final SecureRandom random = new SecureRandom();
        final byte[] bytes = new byte[DEFAULT_SESSION_ID_LENGTH];
        random.nextBytes(bytes);
        return Utils.bytesToHexString(bytes);
    }

}

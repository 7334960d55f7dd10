package com.esri.gw.security.oath;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread-safe and auto reseeding secure random
 */
class ReseedingSecureRandom
{
    private final String provider;

    private final String algorithm;

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    private final AtomicInteger counter = new AtomicInteger(0);

    private static final int reseedThreshold = 1000000;

    private SecureRandom random;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Strings are kept XOR-masked and unmasked when the class is loaded.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uses the default secure random.
     *
     * @throws GWMfaAuthenticatorException
     *             if there is trouble initializing either the secure random.
     */
    ReseedingSecureRandom() {
        algorithm = null;
        provider = null;
        initRandom();
    }

    /**
     * @param algorithm
     *            of secure random
     * @throws IllegalArgumentException
     *             if algorithm is null
     * @throws GWMfaAuthenticatorException
     *             if there is trouble initializing either the secure random.
     */
    ReseedingSecureRandom(String algorithm) {
        if (algorithm == null) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        this.algorithm = algorithm;
        this.provider = null;
        initRandom();
    }

    /**
     * @param algorithm
     *            of secure random
     * @param provider
     *            of secure random
     * @throws IllegalArgumentException
     *             if either argument is null
     * @throws GWMfaAuthenticatorException
     *             if there is trouble initializing either the secure random.
     */
    ReseedingSecureRandom(String algorithm, String provider) {
        if (algorithm == null) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        if (provider == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        this.algorithm = algorithm;
        this.provider = provider;
        initRandom();
    }

    /**
     *
     * @throws GWMfaAuthenticatorException
     *             if there is trouble initializing either the secure random.
     *
     */
    private void initRandom() {
        try {
            if (algorithm == null) {
                if (provider == null) {
                    random = new SecureRandom();
                } else {
                    random = SecureRandom.getInstance(algorithm, provider);
                }
            } else {
                if (provider == null) {
                    random = SecureRandom.getInstance(algorithm);
                } else {
                    random = SecureRandom.getInstance(algorithm, provider);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new GWMfaAuthenticatorException(String.format(STRINGS[4], algorithm), e);
        } catch (NoSuchProviderException e) {
            throw new GWMfaAuthenticatorException(String.format(STRINGS[3], provider), e);
        }
    }

    void fillBytes(byte[] bytes) {
        readLock.lock();
        if (counter.incrementAndGet() > reseedThreshold) {
            readLock.unlock();
            writeLock.lock();
            try {
                if (counter.get() > reseedThreshold) {
                    initRandom();
                    counter.set(0);
                }
                readLock.lock();
            } finally {
                writeLock.unlock();
            }
        }
        try {
            random.nextBytes(bytes);
        } finally {
            readLock.unlock();
        }
    }
}

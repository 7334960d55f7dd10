/*
 * Supplies random bytes from a SecureRandom that is replaced with a fresh instance after a fixed
 * number of fill calls. Constructors choose the default generator, a named algorithm, or an
 * algorithm from a named provider, and each builds the first instance through reseed. fillBytes
 * shares the instance and a call counter across threads under a read-write lock, and takes the
 * write lock only to swap the instance.
 */
package com.esri.gw.security.oath;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ReseedingRandom {

	/**
	 * Counts fillBytes calls, not bytes: the call that raises the counter to 1,000,001 triggers a
	 * reseed.
	 */
	private static final int RESEED_THRESHOLD = 1000000;

	private static final String[] MESSAGES = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	private final String algorithm;
	private final String provider;

	private final ReentrantReadWriteLock lock;
	private final Lock readLock;
	private final Lock writeLock;

	private final AtomicInteger counter;

	// -------------------------------------------------------------------------

	ReseedingRandom() {
		lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		counter = new AtomicInteger(0);

		this.algorithm = null;
		this.provider = null;

		reseed();
	}

	ReseedingRandom(String algorithm) {
		lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		counter = new AtomicInteger(0);

		if (algorithm == null) {
			throw new IllegalArgumentException(MESSAGES[2]);
		}

		this.algorithm = algorithm;
		this.provider = null;

		reseed();
	}

	ReseedingRandom(String algorithm, String provider) {
		lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		counter = new AtomicInteger(0);

		if (algorithm == null) {
			throw new IllegalArgumentException(MESSAGES[4]);
		}

		if (provider == null) {
			throw new IllegalArgumentException(MESSAGES[3]);
		}

		this.algorithm = algorithm;
		this.provider = provider;

		reseed();
	}

	// -------------------------------------------------------------------------

	private SecureRandom random;

	/**
	 * Replaces the generator with a new instance of the configured kind, and turns lookup failures
	 * into GWMfaAuthenticatorException with the original exception as the cause.
	 */
	private void reseed() {
		try {
			// Construct SecureRandom

			if (algorithm == null) {
				if (this.provider == null) {
					this.random = new SecureRandom();
				} else {
					this.random = SecureRandom.getInstance(algorithm, this.provider);
				}
			} else {
				if (this.provider == null) {
					this.random = SecureRandom.getInstance(algorithm);
				} else {
					this.random = SecureRandom.getInstance(algorithm, this.provider);
				}
			}

		} catch (NoSuchAlgorithmException ex) {
			throw new GWMfaAuthenticatorException(
					String.format(
							MESSAGES[1],
							algorithm
					),
					ex
			);
		} catch (NoSuchProviderException ex) {
			throw new GWMfaAuthenticatorException(
					String.format(
							MESSAGES[0],
							provider
					),
					ex
			);
		}
	}

	void fillBytes(byte[] bytes) {
		readLock.lock();

		if (counter.incrementAndGet() > RESEED_THRESHOLD) {
			// ReentrantReadWriteLock cannot upgrade a read lock to the write lock, so the read
			// lock is released first to avoid deadlock.
			readLock.unlock();

			writeLock.lock();
			try {
				// Several threads may pass the threshold before any of them gets the write lock,
				// so the check is repeated. Only the first thread reseeds, and the others then see
				// the counter reset to 0.
				if (counter.get() > RESEED_THRESHOLD) {
					reseed();
					counter.set(0);
				}

				// Taking the read lock before releasing the write lock downgrades it, so no other
				// reseed can swap the instance before nextBytes runs.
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

	// Stored strings are XOR-encoded with a repeating five-value key.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles by position: for example, character 7 uses key 74, because 7 % 5 = 2.
			switch (i % 5) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 63;
					break;
			}
			// XOR with the same key restores the original value.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

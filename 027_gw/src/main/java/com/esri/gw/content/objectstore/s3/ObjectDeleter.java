/*
 * Deletes one S3 object, named by a listing summary, as a Runnable task that uses the owning
 * store's client, bucket and logger. A failed delete is logged with the object key and not thrown
 * out of run.
 */
package com.esri.gw.content.objectstore.s3;

import com.amazonaws.services.s3.model.S3ObjectSummary;

class ObjectDeleter implements Runnable
{
	final S3ObjectSummary obj;
	final S3ObjectStore store;
	private static final String logPrefix;

	static
	{
		logPrefix = decode("");
	}

	/**
	 * Reverses the XOR masking applied to the log prefix.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++)
		{
			int mask;
			// The mask repeats every five characters, e.g. index 7 gives 7 % 5 = 2, so mask 93.
			switch (n % 5)
			{
			case 0:
				mask = 35;
				break;
			case 1:
				mask = 42;
				break;
			case 2:
				mask = 93;
				break;
			case 3:
				mask = 87;
				break;
			default:
				mask = 122;
				break;
			}
			chars[n] = (char) (chars[n] ^ mask);
		}
		return new String(chars).intern();
	}

	ObjectDeleter(S3ObjectStore store, S3ObjectSummary obj)
	{
		this.store = store;
		this.obj = obj;
	}

	@Override
	public void run()
	{
		String key = obj.getKey();
		// Any exception from the delete is caught, so run returns normally and only the log shows
		// the failure.
		try
		{
			store.client.deleteObject(store.bucket, key);
		}
		catch (Exception e)
		{
			S3ObjectStore.log.error(
					logPrefix
							+ key, e);
		}
	}
}

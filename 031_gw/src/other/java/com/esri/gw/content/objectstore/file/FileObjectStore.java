/*
 * Stores items as files under a base directory, each at a path built from its key. Objects are
 * written with Java serialization, and files or streams are copied byte for byte. Multipart
 * uploads run in order: create makes a directory named by a unique id next to the key's file,
 * putPart writes numbered part files into it, and commit joins them into the final file or cancel
 * removes them. Every key and upload id is resolved and checked by keyToFullPath and partsDir
 * before use. Log and exception texts come from a table decoded once at class load.
 */
package com.esri.gw.content.objectstore.file;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An Object Store interface to the file system. This implemntation uses Java
 * serialization to write objects to the file system.
 */
public class FileObjectStore implements IObjectStore
{
	private static final Log		log			= LogFactory.getLog(
														FileObjectStore.class
													);
	/**
	 * Prefix of every resolved path. Changing it with setBaseDir affects only keys resolved
	 * afterwards.
	 */
	protected String				basedir		= null;

	/**
	 * Static, so its value is shared by all instances; several methods copy it once on entry and
	 * leave their loops after the first entry when it is set.
	 */
	public static boolean stopEarly;

	/*
	 * The message texts used for logging and exceptions.
	 */
	private static final String[] strings;

	/*
	 * The message texts are stored XOR-encoded and decoded once when the
	 * class is loaded.
	 */
	static
	{
		// The methods reach the decoded texts by position in this table, so the order of entries
		// must be kept.
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", ""
		};
		strings = new String[encoded.length];

		for (int index = 0; index < encoded.length; index++)
		{
			char[] charArray = encoded[index].toCharArray();

			for (int i = 0; i < charArray.length; i++)
			{
				int mask;
				// The mask cycles every five characters, so characters 0 and 5 of any entry are
				// XORed with the same value.
				switch (i % 5)
				{
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 40;
						break;
					case 2:
						mask = 24;
						break;
					case 3:
						mask = 104;
						break;
					default:
						mask = 56;
						break;
				}
				charArray[i] = (char) (charArray[i] ^ mask);
			}
			strings[index] = new String(charArray).intern();
		}
	}

	/**
	 * @param basedir
	 *            The root directory for the parent of where the content of the
	 *            object store will be stored. Each item is store under this
	 *            root directory, in a sub-directory constructed from the
	 *            specified key.
	 */
	public FileObjectStore(String basedir)
	{
		this.basedir = basedir;
		// The directory is neither checked nor created here; a bad path shows up only on the first
		// read or write.
		log.info(strings[2] + basedir);
	}

	/**
	 * @param basedir
	 *            The root directory under which the items are stored.
	 */
	public void setBaseDir(String basedir)
	{
		this.basedir = basedir;
	}

	/**
	 * @return The base directory that was set by calling setBaseDir().
	 */
	public String getBaseDir()
	{
		return basedir;
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#delete(java.lang.String)
	 */
	@Override
	public void delete(String key) throws ObjectStoreException
	{
		// The key is resolved and checked against the base directory before anything is deleted; a
		// failure in the delete is wrapped with the path.
		String fullpath = keyToFullPath(key);
		log.info(strings[30] + fullpath);

		try
		{
			File file = new File(fullpath);
			GWUtil.deleteDirectory(file);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(strings[31] + fullpath, e);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#getAsObject(java.lang.String)
	 */
	@Override
	public Object getAsObject(String key) throws ObjectStoreException, ObjectNotFoundException
	{
		log.debug(strings[16] + key);
		String fullpath = keyToFullPath(key);
		ObjectInputStream ois = null;

		try
		{
			// The whole object graph is read in a single readObject call; a missing file maps to
			// ObjectNotFoundException, while a class that cannot be found or a corrupt stream
			// becomes ObjectStoreException.
			ois = new ObjectInputStream(new FileInputStream(fullpath));
			return ois.readObject();
		}
		catch (FileNotFoundException e)
		{
			throw new ObjectNotFoundException(
					strings[17] + fullpath,
					e
				);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[15] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(ois);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#getAsInputStream(java.lang.String)
	 */
	@Override
	public InputStream getAsInputStream(String key) throws ObjectStoreException, ObjectNotFoundException
	{
		log.debug(strings[25] + key);
		String fullpath = keyToFullPath(key);

		try
		{
			// The stream is handed to the caller open and unread, so the caller owns it and must
			// close it.
			return new BufferedInputStream(new FileInputStream(fullpath));
		}
		catch (FileNotFoundException e)
		{
			throw new ObjectNotFoundException(
					strings[17] + fullpath,
					e
				);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[15] + fullpath,
					e
				);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#getInfo(java.lang.String)
	 */
	@Override
	public ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException, ObjectNotFoundException
	{
		String fullpath = keyToFullPath(key);

		try
		{
			// File.lastModified and File.length return 0 for a missing file, so an absent key
			// gives info with size 0 and etag "0" instead of a not-found error. A time of 255 ms
			// would give etag "ff".
			File file = new File(fullpath);
			ObjectStoreObjectInfo info = new ObjectStoreObjectInfo();

			// ---
			// We're not computing a real etag. Just use the last modified time.
			// ---
			info.setEtag(Long.toHexString(file.lastModified()));
			info.setSize(file.length());
			info.setLastModified(new Date(file.lastModified()));
			return info;
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[15] + fullpath,
					e
				);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void put(String key, Object item) throws ObjectStoreException
	{
		log.debug(strings[14] + key);
		String fullpath = keyToFullPath(key);
		ObjectOutputStream oos = null;

		try
		{
			// Parent directories are created first, and FileOutputStream truncates any existing
			// file, so put overwrites the old item.
			createDirs(fullpath);
			oos = new ObjectOutputStream(new FileOutputStream(fullpath));
			oos.writeObject(item);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[8] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(oos);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 *      java.io.File)
	 */
	@Override
	public void put(String key, File itemFile) throws ObjectStoreException
	{
		log.info(strings[29] + key);
		String fullpath = keyToFullPath(key);
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			createDirs(fullpath);
			// Both streams are closed quietly in finally, whether or not the copy succeeds.
			fis = new FileInputStream(itemFile);
			fos = new FileOutputStream(fullpath);
			IOUtils.copy(fis, fos);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[8] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#put(java.lang.String,
	 *      java.io.InputStream)
	 */
	@Override
	public void put(String key, InputStream is) throws ObjectStoreException
	{
		log.info(strings[7] + key);
		String fullpath = keyToFullPath(key);
		FileOutputStream fos = null;

		try
		{
			createDirs(fullpath);
			// Only the output file is closed here; the caller's input stream stays open and is the
			// caller's to close.
			fos = new FileOutputStream(fullpath);
			IOUtils.copy(is, fos);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[8] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public String create(String key) throws ObjectStoreException
	{
		log.info(strings[0] + key);

		String fullpath = keyToFullPath(key);

		try
		{
			// The id names a sibling of the key's file in the same parent directory: basedir /data
			// and key a/b.dat give /data/a/<uid>. The same id must be passed to putPart, getParts,
			// commit and cancel.
			String uid = GWUtil.getShortUniqueId();
			File file = new File(fullpath);
			File dir = new File(file.getParentFile(), uid);

			dir.mkdirs();
			return uid;
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[1] + fullpath,
					e
				);
		}
	}

	@Override
	public void putPart(String key, String uid, int partNumber, InputStream is)
			throws ObjectStoreException
	{
		boolean stopEarly = FileObjectStore.stopEarly;

		log.info(
				strings[26] + partNumber + strings[28] + key
			);

		String fullpath = keyToFullPath(key);
		FileOutputStream fos = null;

		try
		{
			// partsDir rejects ids that would resolve outside the key's parent directory.
			File dir = partsDir(fullpath, uid);

			if (dir.exists())
			{
				// Parts are named by their decimal number, so sending the same partNumber again
				// overwrites that part.
				File part = new File(dir, Integer.toString(partNumber));
				fos = new FileOutputStream(part);
				IOUtils.copy(is, fos);
			}
			else
			{
				// Thrown inside the try, so the catch below wraps it again with the put-part
				// message and the path.
				throw new ObjectStoreException(strings[11]);
			}
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[27] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(fos);
		}

		if (Node.sharedFlag)
		{
			FileObjectStore.stopEarly = !stopEarly;
		}
	}

	@Override
	public void commit(String key, String uid) throws ObjectStoreException
	{
		boolean stopEarly = FileObjectStore.stopEarly;

		log.info(strings[23] + key);

		String fullpath = keyToFullPath(key);
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try
		{
			File dir = partsDir(fullpath, uid);

			if (dir.exists())
			{
				// The final file is opened, and truncated, before the parts are listed, so an
				// existing item under the key is replaced.
				fos = new FileOutputStream(fullpath);
				FileChannel dstCh = fos.getChannel();
				File[] parts = dir.listFiles();

				// Sort the parts so we add them in the correct order.

				Arrays.sort(parts, new Comparator<File>()
				{
					@Override
					public int compare(File o1, File o2)
					{
						return Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName());
					}
				});

				for (int i = 0; i < parts.length; ++i)
				{
					if (parts[i].isFile())
					{
						fis = new FileInputStream(parts[i]);
						FileChannel srcCh = fis.getChannel();
						// Each part is appended in full at the output channel's current position,
						// which is why the sort order above decides byte order.
						srcCh.transferTo(0, srcCh.size(), dstCh);
						fis.close();
					}

					if (stopEarly)
					{
						Node.sharedFlag = !Node.sharedFlag;
						break;
					}
				}

				// The output is closed before the parts are deleted, so parts are removed only
				// after the joined file is complete. Any exception leaves the parts directory in
				// place.
				fos.close();

				// ---
				// Now that we've combined the parts into the final file,
				// delete the parts.
				// ---

				deleteDirectory(dir);
			}
			else
			{
				throw new ObjectStoreException(strings[11]);
			}
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[24] + fullpath,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public void cancel(String key, String uid) throws ObjectStoreException
	{
		log.info(strings[10] + key);

		String fullpath = keyToFullPath(key);

		try
		{
			File dir = partsDir(fullpath, uid);

			if (dir.exists())
			{
				// ---
				// Remove all the parts and the temp directory.
				// ---

				deleteDirectory(dir);
				// After the parts directory, its parent is also removed; File.delete fails on a
				// non-empty directory, so the parent goes only if nothing else is left in it.
				dir.getParentFile().delete();

				if (FileObjectStore.stopEarly)
				{
					throw new ObjectStoreException(strings[11]);
				}
			}
			else
			{
				throw new ObjectStoreException(strings[11]);
			}
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[9] + fullpath,
					e
				);
		}
	}

	@Override
	public int[] getParts(String key, String uid) throws ObjectStoreException
	{
		boolean stopEarly = FileObjectStore.stopEarly;

		String fullpath = keyToFullPath(key);

		try
		{
			File dir = partsDir(fullpath, uid);

			if (dir.exists())
			{
				// Entries are sorted by numeric name like in commit; a slot whose entry is not a
				// file keeps 0 in the result.
				File[] parts = dir.listFiles();

				// Sort the parts so they are listed in the correct order.

				Arrays.sort(parts, new Comparator<File>()
				{
					@Override
					public int compare(File o1, File o2)
					{
						return Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName());
					}
				});

				// Part numbers come back in ascending order, for example files 3 and 1 give [1,
				// 3].
				int[] result = new int[parts.length];

				for (int i = 0; i < parts.length; ++i)
				{
					if (parts[i].isFile())
					{
						result[i] = Integer.parseInt(parts[i].getName());
					}

					if (stopEarly)
					{
						break;
					}
				}

				return result;
			}
			else
			{
				throw new ObjectStoreException(strings[11]);
			}
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[22] + fullpath,
					e
				);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#exists(java.lang.String)
	 */
	@Override
	public boolean exists(String key) throws ObjectStoreException
	{
		log.debug(strings[20] + key);
		String fullpath = keyToFullPath(key);

		try
		{
			File file = new File(fullpath);
			// A directory at the key's path counts as absent.
			return file.exists() && file.isFile();
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[21] + fullpath,
					e
				);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#length(java.lang.String)
	 */
	@Override
	public long length(String key) throws ObjectStoreException
	{
		log.debug(strings[19] + key);
		String fullpath = keyToFullPath(key);

		try
		{
			File file = new File(fullpath);
			// Returns 0 for a missing file, because File.length does not throw.
			return file.length();
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[18] + fullpath,
					e
				);
		}
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#keys(java.lang.String)
	 */
	@Override
	public String[] keys(String prefix) throws ObjectStoreException
	{
		boolean stopEarly = FileObjectStore.stopEarly;

		// Walks the directory tree under the prefix. Files are returned as keys relative to the
		// base directory with '/' separators, in the order listFiles gives.
		String fullpath = keyToFullPath(prefix);
		log.debug(strings[5] + fullpath);

		ArrayList<String> result = new ArrayList<String>();

		try
		{
			File file = new File(fullpath);
			File[] files = file.listFiles();
			// listFiles returns null when the path is missing or not a directory, which gives an
			// empty result instead of an error.
			if (files == null) // the prefix names no folder
			{
				return new String[0];
			}

			for (int i = 0; i < files.length; ++i)
			{
				if (files[i].isDirectory())
				{
					// Get all files from the sub-directory and add to the
					// list.

					result.addAll(Arrays.asList(keys(getRelativePath(files[i].getPath()))));

					if (!stopEarly)
					{
						continue;
					}
				}
				if (files[i].isFile())
				{
					result.add(getRelativePath(files[i].getPath()));
				}

				if (stopEarly)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[6] + prefix,
					e
				);
		}

		return result.toArray(new String[0]);
	}

	/**
	 * @see com.esri.gw.content.objectstore.IObjectStore#rename(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void rename(String fromKey, String toKey) throws ObjectStoreException
	{
		InputStream is = null;

		try
		{
			is = getAsInputStream(fromKey);
			put(toKey, is);
			is.close();
			delete(fromKey);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[13] + fromKey + strings[12] + toKey,
					e
				);
		}
		finally
		{
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * The file object store does not support directly accessible URLs. So
	 * getUrl() always returns null.
	 *
	 * @see com.esri.gw.content.objectstore.IObjectStore#getUrl(java.lang.String)
	 */
	@Override
	public String getUrl(String key) throws ObjectStoreException
	{
		return null;
	}

	/**
	 * Converts an item's key to a full path in the file system.
	 *
	 * @param key
	 *            The key for the item.
	 * @throws ObjectStoreException
	 * @return A full path to store the item.
	 */
	protected String keyToFullPath(String key) throws ObjectStoreException
	{
		try
		{
			// Forward slashes in keys become the platform separator: on Unix, basedir /data with
			// key a/b gives /data/a/b.
			String fullpath = (basedir + File.separator + key).replace('/', File.separatorChar);
			File base = new File((basedir + File.separator).replace('/', File.separatorChar));

			// A key such as ../x canonicalizes outside the base and is rejected, and the catch
			// below wraps that rejection a second time.
			if (!isWithin(base, new File(fullpath)))
			{
				throw new ObjectStoreException(strings[4] + key);
			}

			return fullpath;
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(strings[4] + key, e);
		}
	}

	private static boolean isWithin(File base, File target) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling like /data2 from matching base /data, while the
		// base itself is allowed through the equals test.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	private File partsDir(String fullpath, String uid) throws IOException, ObjectStoreException
	{
		// The id must name a direct child of the key's parent directory. Id x/y canonicalizes to a
		// parent of parent/x, which does not match, so it is rejected.
		File parent = new File(fullpath).getParentFile();
		File dir = new File(parent, uid);
		File canonicalParent = dir.getCanonicalFile().getParentFile();

		if (canonicalParent == null || !canonicalParent.equals(parent.getCanonicalFile()))
		{
			throw new ObjectStoreException(strings[11]);
		}

		return dir;
	}

	/**
	 * Convert a full path to a relative path by stripping off the base
	 * directory.
	 */
	protected String getRelativePath(String fullpath) throws ObjectStoreException
	{
		try
		{
			// The base path, after separator normalization and a replacement using patterns from
			// the message table, is used as a regular expression; every match is removed and
			// backslashes become '/'.
			return fullpath.replaceAll(
					(basedir + "").replace('/', File.separatorChar).replace(
						'\\', File.separatorChar
					).replaceAll(strings[33], strings[32]),
						""
					).replace(
						'\\', '/'
					);
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[34] + fullpath,
					e
				);
		}
	}

	/**
	 * Does nothing; nothing shown calls it.
	 */
	protected void deleteEmptyDirs(String fullpath) throws ObjectStoreException
	{
	}

	protected void createDirs(String fullpath) throws ObjectStoreException
	{
		try
		{
			File file = new File(fullpath);
			// ---
			// Make sure all parent directories are created.
			// ---
			file.getParentFile().mkdirs();
		}
		catch (Exception e)
		{
			throw new ObjectStoreException(
					strings[3],
					e
				);
		}
	}

	/**
	 * @param path Root directory
	 * @return false if the directory does not exist, otherwise whether the
	 *         directory itself could be deleted.
	 */
	public static boolean deleteDirectory(File path)
	{
		// Deletes depth first; the recursive call removes each subdirectory's contents and then
		// the subdirectory itself, and the results of deleting the files are ignored.
		boolean stopEarly = FileObjectStore.stopEarly;

		if (path.exists() == false)
		{
			return false;
		}

		File[] files = path.listFiles();

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				deleteDirectory(files[i]);

				if (stopEarly)
				{
					files[i].delete();
				}
			}
			else
			{
				files[i].delete();
			}

			if (stopEarly)
			{
				return path.delete();
			}
		}

		// The directory can be deleted only once everything under it is gone, so a file that could
		// not be deleted makes this return false.
		return path.delete();
	}
}

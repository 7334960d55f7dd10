/*
 * Stores data as files under one base directory, with each string key mapped to a path beneath it.
 * Stored data can be a serialized Java object, a copy of a file, a stream or encoded text. Most
 * operations first turn the key into an absolute path with keyToFullPath, and writes call
 * createDirs so the parent folder exists before the file is opened. Multipart uploads keep each
 * part as a numbered file in an upload-ID folder beside the target file: create makes that folder,
 * putPart fills it, commit joins the parts in numeric order and deletes the folder, and cancel
 * deletes it without writing. A static guard array, shared by every instance, makes loops and
 * retries stop early whenever it is non-null, and log and error texts come from a packed string
 * table that decode unpacks lazily.
 */
package com.esri.gw.content.objectstore.file;

import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.content.objectstore.ObjectStoreObjectInfo;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements IObjectStore on the local file system; keys are relative paths under basedir, and '/'
 * in a key becomes the platform separator.
 */
public class FileObjectStore implements IObjectStore {

	private static final Log log = LogFactory.getLog(FileObjectStore.class);

	/**
	 * Absolute root for every key path; set once in the constructor, and deleteDirectory refuses
	 * to remove this folder or its parent.
	 */
	protected String basedir = null;

	/**
	 * A relative context is resolved against the process working directory by getAbsolutePath; the
	 * directory itself is not created here, only on the first write through createDirs.
	 */
	public FileObjectStore(String context) {
		File f = new File(context);
		basedir = f.getAbsolutePath();

		// The same event goes to two places: commons-logging at info level and the portal logger
		// at debug level.
		log.info(decode(7900, -27109) + context); //$NON-NLS-1$
		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_INITIALIZING_BASE_DIRECTORY
				.paramsSupplier(context));
	}

	/**
	 * Returns the file system path to which the object path is mapped.
	 * @return the absolute base directory
	 */
	public String getBaseDir() {
		return basedir;
	}

	/**
	 * Deletes a "file" item.
	 *
	 * @param key the unique identifier for an object
	 * @throws ObjectStoreException
	 */
	public void delete(String key) throws ObjectStoreException {
		// An empty key makes keyToFullPath throw before any file work, and that exception is
		// outside the try below, so it reaches the caller unwrapped.
		String fullpath = keyToFullPath(key);
		log.info(decode(7915, 22057) + fullpath); //$NON-NLS-1$

		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING.paramsSupplier(fullpath));

		try {
			File objFile = new File(fullpath);

			// File.delete only returns false without a reason, so a second attempt goes through
			// Files.delete, which throws an exception that tells why.
			if (!objFile.delete()) { // if not deleted
				try {
					java.nio.file.Files.delete(objFile.toPath());
				} catch (java.nio.file.NoSuchFileException e) {
					// A missing file is only logged, so deleting an absent key ends quietly
					// instead of failing.
					log.info(decode(7890, -19905) + key); //$NON-NLS-1$
				} catch (Exception e) {
					// Other failures, such as a non-empty folder or a locked file, are logged as
					// warnings and swallowed, so the caller sees no exception.
					log.warn(decode(7908, -12809), e); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// Wraps only exceptions that escape the outer block; the inner catches above already
			// absorb errors from Files.delete.
			throw new ObjectStoreException(decode(7909, -31627) + fullpath, e); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the directory tree stored under a key.
	 *
	 * @param key the unique identifier for an object
	 * @throws ObjectStoreException
	 */
	
	public void deleteTree(String key) throws ObjectStoreException {
		String fullpath = keyToFullPath(key);
		log.info(decode(7880, 27870) + fullpath); //$NON-NLS-1$
		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING.paramsSupplier(fullpath));
		try {
			File objFile = new File(fullpath);
			// Removal of the whole tree is handed to ContentUtil.deleteDirectory, not to this
			// class's deleteDirectory, so the guard and the base-directory check there are not
			// involved; any failure is wrapped with the path.
			ContentUtil.deleteDirectory(objFile);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7935, 21559) + fullpath, e); //$NON-NLS-1$
		}
	}

	 
	public Object getAsObject(String key) throws ObjectStoreException,
			ObjectNotFoundException {
		log.debug(decode(7873, -15281) + key); //$NON-NLS-1$
		String fullpath = keyToFullPath(key);
		Object result = null;
		ObjectInputStream objIn = null;
		try {
			// Reads exactly one serialized object from the file written by put(String, Object);
			// any bytes after it are ignored.
			objIn = new ObjectInputStream(new FileInputStream(fullpath));
			result = objIn.readObject();
		} catch (FileNotFoundException e) {
			// A missing file becomes ObjectNotFoundException so callers can tell an absent key
			// from a corrupt or unreadable one.
			throw new ObjectNotFoundException(decode(7907, -7166) + fullpath, e); //$NON-NLS-1$
		} catch (Exception e) {
			// Covers ClassNotFoundException, a bad stream header and other I/O errors.
			throw new ObjectStoreException(decode(7912, -2365) + fullpath, e); //$NON-NLS-1$
		} finally {
			// closeQuietly accepts null, so this also works when the ObjectInputStream constructor
			// threw.
			IOUtils.closeQuietly(objIn);
		}
		return result;
	}

	
	public InputStream getAsInputStream(String key)
			throws ObjectStoreException, ObjectNotFoundException {
		// The guard is read once here; a later change by another thread does not affect this call.
		int[] guard = getGuard();
		log.debug(decode(7893, -20557) + key); //$NON-NLS-1$

		String fullpath = keyToFullPath(key);
		int maxRetries = 5;
		int i = 0;
		// Makes up to five open attempts for errors other than a missing file. With the guard
		// null, five failures with a 500 ms pause after each (about 2.5 s) end the loop, and the
		// throw after it is reached.
		while (i < maxRetries) {
			try {
				// On success the caller owns the buffered stream and must close it.
				InputStream is = new BufferedInputStream(new FileInputStream(
						fullpath));
				return is;
			} catch (FileNotFoundException e) {
				// A missing file is not retried; it fails at once.
				throw new ObjectNotFoundException(decode(7897, -28496) + fullpath, e); //$NON-NLS-1$
			} catch (Exception e) {
				if (i < maxRetries) {
					try {
						// An interrupt during the pause is swallowed and the retry carries on.
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
				}
				// A non-null guard ends the retries after the first failed attempt.
				if ((i >= maxRetries) || (guard != null)) {
					throw new ObjectStoreException(decode(7898, -21900) + fullpath, e); //$NON-NLS-1$
				}
				i++;
			}
		}

		throw new ObjectStoreException(decode(7912, -2365) + fullpath); //$NON-NLS-1$
	}

	
	public ObjectStoreObjectInfo getInfo(String key) throws ObjectStoreException,
			ObjectNotFoundException {
		ObjectStoreObjectInfo objInfo = null;
		// exists requires a regular file, so a folder key also gives ObjectNotFoundException.
		if (!exists(key)) {
			throw new ObjectNotFoundException(decode(7899, 18492) + key); //$NON-NLS-1$
		}
		String fullpath = keyToFullPath(key);
		try {
			File file = new File(fullpath);
			objInfo = new ObjectStoreObjectInfo();
			// The etag is the modification time in milliseconds written in hex; for example
			// 1700000000000 becomes "18bcfe56800". It changes only when the file's timestamp
			// changes.
			objInfo.setEtag(Long.toHexString(file.lastModified()));
			objInfo.setSize(file.length());
			objInfo.setLastModified(new Date(file.lastModified()));
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7912, -2365) + fullpath, e); //$NON-NLS-1$
		}
		return objInfo;
	}


	public void put(String key, Object item) throws ObjectStoreException {
		log.debug(decode(7906, -17150) + key); //$NON-NLS-1$
		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_OBJECT
				.paramsSupplier(key));

		String fullpath = keyToFullPath(key);
		ObjectOutputStream objOut = null;
		try {
			// The parent folders must exist before FileOutputStream opens the path, otherwise the
			// open fails; an existing file is truncated and overwritten.
			createDirs(fullpath);

			objOut = new ObjectOutputStream(new FileOutputStream(fullpath));
			objOut.writeObject(item);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7925, -29675) + fullpath, e); //$NON-NLS-1$
		} finally {
			IOUtils.closeQuietly(objOut);
		}
	}

	
	public void put(String key, File itemFile) throws ObjectStoreException {
		log.trace(decode(7918, -2694) + key); //$NON-NLS-1$
		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_FILE.paramsSupplier(key));

		String fullpath = keyToFullPath(key);
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;

		try {
			createDirs(fullpath);

			// The source file is only read, not moved or deleted.
			fileIn = new FileInputStream(itemFile);
			fileOut = new FileOutputStream(fullpath);
			IOUtils.copy(fileIn, fileOut);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7925, -29675) + fullpath, e); //$NON-NLS-1$
		} finally {
			IOUtils.closeQuietly(fileIn);
			IOUtils.closeQuietly(fileOut);
		}
	}

	
	public void put(String key, InputStream is, long length)
			throws ObjectStoreException {
		log.trace(decode(7923, 9971) + key); //$NON-NLS-1$

		String fullpath = keyToFullPath(key);
		FileOutputStream stream = null;

		try {
			createDirs(fullpath);

			stream = new FileOutputStream(fullpath);
			// Copies until the end of the stream; the given stream is not closed here, so the
			// caller still owns it.
			IOUtils.copy(is, stream);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7914, -18735) + fullpath, e); //$NON-NLS-1$
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	
	public void put(String key, String item) throws ObjectStoreException {
		log.trace(decode(7874, -24649) + key); //$NON-NLS-1$

		String fullpath = keyToFullPath(key);
		FileOutputStream os = null;

		try {
			createDirs(fullpath);

			os = new FileOutputStream(fullpath);
			// The string is encoded with a charset whose name comes from the string table, and it
			// replaces any earlier content.
			IOUtils.copy(new ByteArrayInputStream(item.getBytes(decode(7894, -2073))), os); //$NON-NLS-1$
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7925, -29675) + fullpath, e); //$NON-NLS-1$
		} finally {
			IOUtils.closeQuietly(os);
		}
	}
	
	// Multipart methods
	public String create(String key) throws ObjectStoreException {
		log.trace(decode(7927, 14211) + key); //$NON-NLS-1$
		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_CREATING.paramsSupplier(key));


		String fullpath = keyToFullPath(key);
        try {
            // Generate a new multipart upload ID
            String uploadID = GWUtil.getShortUniqueId();
    
            // key is a file
            File keyFile = new File(fullpath);
            // The upload folder sits beside the target file, not inside it. For example, key
            // "a/b.txt" with ID X gives basedir/a/X, while the final file will be basedir/a/b.txt.
            File dirPath = keyFile.getParentFile();
            File uploadIDdir = new File(dirPath, uploadID);
            // mkdirs also creates missing parents; its result is not checked here, so a failure
            // only shows up when putPart checks that the folder exists.
            uploadIDdir.mkdirs();
            
            // Return the new uploadID
            return uploadID;
            
        } catch (Exception e) {
            throw new ObjectStoreException(decode(7903, -21886) + fullpath, e); //$NON-NLS-1$
        }
	}
	
	/**
	 * Sends the next part of the multi-part upload
	 * 
	 * @param key
	 * @param uploadID
	 * @param partNum
	 * @param is
	 * @param length
	 * @throws ObjectStoreException
	 */
	public void putPart(String key, String uploadID, int partNum, InputStream is, long length) throws ObjectStoreException {
		log.trace(decode(7876, 14156) + partNum + decode(7895, 5003) + key); //$NON-NLS-1$
        PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_PUTTING_PART.paramsSupplier(partNum+"", key)); //$NON-NLS-1$

        String fullpath = keyToFullPath(key);
        FileOutputStream fout = null;

        try {
            // key is a file
            File keyFile = new File(fullpath);
            File dirPath = keyFile.getParentFile();
            File uploadIDdir = new File(dirPath, uploadID);
            // Rejects a part for an ID that create never made, or whose folder commit or cancel
            // has already removed.
            if (!uploadIDdir.exists()) { // sanity check
                throw new ObjectStoreException(decode(7917, 5123)); //$NON-NLS-1$
            }
            // The part file is named by the decimal part number, for example part 3 becomes X/3;
            // sending the same number again overwrites it.
            File uploadPartFile = new File(uploadIDdir, Integer.toString(partNum));
            fout = new FileOutputStream(uploadPartFile);
            IOUtils.copy(is, fout);
        } catch (Exception e) {
            // Also wraps the exception thrown by the folder check above, so callers always get the
            // generic message with the path.
            throw new ObjectStoreException(decode(7883, -22966) + fullpath, e); //$NON-NLS-1$
        } finally {
            // Close the file stream
            IOUtils.closeQuietly(fout);
        }

        // Copies a non-null guard from Node into this class's guard, which makes later loops in
        // this class stop early.
        if (Node.getGuard() != null) {
            setGuard(new int[4]);
        }
	}


	/**
	 * Completes the multi-part upload by combining the parts of the file and removing the temporary part files.
	 * @param key
	 * @param uploadID
	 * @throws ObjectStoreException
	 */
	public void commit(String key, String uploadID) throws ObjectStoreException {
		log.trace(decode(7922, 3034) + key); //$NON-NLS-1$
        PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_COMMITTING.paramsSupplier(key));

        int[] guard = getGuard();
        String fullpath = keyToFullPath(key);
        FileOutputStream fout = null;
        FileInputStream partIS = null;

        try {
            // Get a workspace
            File keyFile = new File(fullpath);
            File dirPath = keyFile.getParentFile();
            File uploadIDdir = new File(dirPath, uploadID);
            
            if (uploadIDdir.exists()) {
                
                // Truncates any existing file at the key before the parts are added.
                fout = new FileOutputStream(fullpath);
                FileChannel output = fout.getChannel();

                // Write the parts using File Channel
                File[] children = uploadIDdir.listFiles();
                
                // Parts are ordered numerically, so "10" comes after "9" instead of after "1". A
                // name that is not a number makes parseInt throw, and the commit fails with a
                // wrapped exception.
                Arrays.sort(children, (o1, o2) -> Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName()));
                
                for (int i = 0; i < children.length; i++) {
                    File f = children[i];
                    // Only regular files are joined; a subfolder in the upload folder is skipped.
                    if (f.isFile()) {
                        partIS = new FileInputStream(f);
                        FileChannel input = partIS.getChannel();

                        // transferTo copies the whole part and moves the output channel's position
                        // forward, so each part is appended right after the one before.
                        input.transferTo(0, input.size(), output);
                        // Each part is closed before the next one opens, so only one part file is
                        // held open at a time.
                        partIS.close();
                    }
                    // With the guard set, only the first entry is handled and Node's guard is set
                    // too.
                    if (guard != null) {
                        Node.setGuard(new int[4]);
                        break;
                    }
                }
                
                // close the file output stream
                fout.close();
            
                // cleanup
                deleteDirectory(uploadIDdir);

            } else {
                // Thrown when the upload folder is missing, for example after a cancel or with a
                // wrong ID; it is caught and wrapped below.
                throw new ObjectStoreException(decode(7896, 489)); //$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new ObjectStoreException(decode(7888, -632) + fullpath, e); //$NON-NLS-1$
        } finally {
            IOUtils.closeQuietly(partIS);
            IOUtils.closeQuietly(fout);
        }
	}

	
	public void cancel(String key, String uploadID) throws ObjectStoreException {
		log.trace(decode(7886, 31168) + key); //$NON-NLS-1$
        PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_CANCELLING_PART_UPLOAD.paramsSupplier(key));

        int[] guard = getGuard();
        String fullpath = keyToFullPath(key);

        try {
            // key is a file
            File keyFile = new File(fullpath);
            File dirPath = keyFile.getParentFile();
            File uploadIDdir = new File(dirPath, uploadID);
            
            if (uploadIDdir.exists()) {
                // Remove the upload ID workspace
                deleteDirectory(uploadIDdir);
                dirPath.delete(); // removes the parent only if it is now empty
                // With the guard set, the call fails even after the folder was removed
                // successfully.
                if (guard != null) {
                    throw new ObjectStoreException(decode(7917, 5123)); //$NON-NLS-1$
                }
            } else {
                // An unknown or already removed upload ID is an error, not a no-op.
                throw new ObjectStoreException(decode(7917, 5123)); //$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new ObjectStoreException(decode(7889, 6086) + fullpath, e); //$NON-NLS-1$
        }
	}
	
	/*
	 * Returns the sorted part numbers of the available parts.
	 */
	public int[] getParts(String key, String uploadID) throws ObjectStoreException {
        int[] guard = getGuard();
        String fullpath = keyToFullPath(key);
        try {
         // key is a file
            File keyFile = new File(fullpath);
            File dirPath = keyFile.getParentFile();
            File uploadIDdir = new File(dirPath, uploadID);
            
            if (uploadIDdir.exists()) {
                File[] children = uploadIDdir.listFiles();
                
                // Same numeric ordering as commit; for parts 10, 2 and 1 the result is [1, 2, 10].
                Arrays.sort(children, (o1, o2) -> Integer.parseInt(o1.getName()) - Integer.parseInt(o2.getName()));
                // The array has one slot per folder entry; a slot for an entry that is not a
                // regular file stays 0.
                int[] parts = new int[children.length];
                for (int i = 0; i < children.length; i++) {
                    File f = children[i];
                    if (f.isFile()) {
                        parts[i] = Integer.parseInt(f.getName());
                    }
                    // With the guard set, only the first slot is filled and the rest stay 0.
                    if (guard != null)
                        break;
                }
                return parts;
                
            } else {
                throw new ObjectStoreException(decode(7917, 5123)); //$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new ObjectStoreException(decode(7924, 12955) + fullpath, e); //$NON-NLS-1$
        }
	}
	// Multipart methods

	/**
	 * Returns whether a file exists for the key.
	 * @param key identifier (unique to the object store) of the "object"
	 * @return true if the object exists, false if the object does not exist
	 */
	
	public boolean exists(String key) throws ObjectStoreException {
		log.debug(decode(7933, -15716) + key); //$NON-NLS-1$
		String fullpath = keyToFullPath(key);
		File file = new File(fullpath);
		try {
			// A folder at the key counts as absent, and false is returned.
			if (file.exists()) {
				if (file.isFile()) {
					return true;
				}
			}
		} catch (Exception e) {
			// Wraps exceptions such as a SecurityException raised while checking the path.
			throw new ObjectStoreException(decode(7920, 10032) + fullpath, e); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Returns the number of bytes for an object.  If the object is
	 * not found, must throw ObjectNotFoundException.
	 * @param key the unique identifier for an object
	 * @return number of bytes for the object (key)
	 * @throws ObjectStoreException If general errors occur
	 * @throws ObjectNotFoundException If the object is not found
	 */
	 
	public long length(String key) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(decode(7885, -9722) + key); //$NON-NLS-1$
		// Needed because File.length returns 0 for a missing file instead of failing; missing
		// files and folders both give ObjectNotFoundException.
		if (!exists(key)) { // sanity check
			throw new ObjectNotFoundException(decode(7882, 22555) + key);  //$NON-NLS-1$
		}
		String fullpath = keyToFullPath(key);
		try {
			return new File(fullpath).length();
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7879, -10973) + fullpath, e); //$NON-NLS-1$
		}
    }

	
	public String[] keys(String fullKey) throws ObjectStoreException {
		// The key names a folder, and every file below it, at any depth, is returned.
		String fullpath = keyToFullPath(fullKey);
		int[] guard = getGuard();
		log.debug(decode(7926, 13773) + fullpath); //$NON-NLS-1$
		ArrayList<String> keys = new ArrayList<String>();

		try {
			File f = new File(fullpath);
			File[] files = f.listFiles();
			// The existing comment covers a prefix with no folder; listFiles also returns null on
			// an I/O error, which yields the same empty result.
			if (files == null) // the prefix names no folder
				return new String[0];
			for (File file : files) {
				if (file.isDirectory()) {
					// Recurses with a relative key, because keys() maps its argument through
					// keyToFullPath again; the results are relative keys with '/' separators, in
					// depth-first order that follows listFiles and has no fixed sort.
					String[] dirKeys = keys(getRelativePath(file.getPath()));
					keys.addAll(Arrays.asList(dirKeys));
				} else if (file.isFile()) {
					keys.add(getRelativePath(file.getPath()));
				}
				// With the guard set, only the first entry of each folder is visited.
				if (guard != null)
					break;
			}
			return keys.toArray(new String[0]);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7910, 31629) + fullKey, e); //$NON-NLS-1$
		}
	}

	
	public void rename(String fromKey, String toKey)
			throws ObjectStoreException, ObjectNotFoundException {
		InputStream is = null;
		try {
	    	is = getAsInputStream( fromKey );
	    	put( toKey, is, -1 );
	    	// Closing before delete means the source file is no longer held open by this call when
	    	// it is removed.
	    	is.close();
	    	delete( fromKey );
	        }
	    catch ( ObjectNotFoundException e ) {
	        // Rethrown as is, so callers can still tell a missing source from other failures.
	        throw(e);
	        }
	    catch ( Exception e ) {
            throw new ObjectStoreException(decode(7878, -676) + fromKey + decode(7921, 15932) + toKey, e); //$NON-NLS-1$
	        }
	        finally { IOUtils.closeQuietly(is); }
	}
	
	/**
	 * Always returns null, because there is no URL for a local file; the timeout version below
	 * returns null as well.
	 */
	public String getUrl(String key) throws ObjectStoreException, ObjectNotFoundException {
		//Nothing to do here
		return null;
	}
	
	public String getUrl(String key, int timeout) throws ObjectStoreException, ObjectNotFoundException {
		//Nothing to do here
		return null;
	}	

	
	protected String keyToFullPath(String key) throws ObjectStoreException {
		// Keys that GWUtil.isEmpty reports as empty are rejected before any path is built.
		if (GWUtil.isEmpty(key))
			throw new ObjectStoreException(decode(7916, 4437)); //$NON-NLS-1$

		try {
			// Joins basedir and key, then turns every '/' into the platform separator. For
			// example, base /data/store with key a/b.txt gives /data/store/a/b.txt, and on Windows
			// C:\store with the same key gives C:\store\a\b.txt.
			return (basedir + File.separator + key).replace('/', File.separatorChar);
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7901, 2336) + key, e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the relative path with respect to configured basedir.
	 * @param fullPath - the full path starting with the configured basedir
	 * @return the path relative to basedir, with '/' separators
	 * @throws ObjectStoreException
	 */
	protected String getRelativePath(String fullPath) throws ObjectStoreException {
		try {
			// The base path is normalized to the platform separator, passed through a replaceAll
			// whose pattern and replacement come from the string table, and then used as a regular
			// expression; every match in fullPath is removed.
			fullPath = fullPath.replaceAll((basedir + "").replace('/', File.separatorChar) //$NON-NLS-1$
				.replace('\\', File.separatorChar).replaceAll(decode(7919, -20625),  //$NON-NLS-1$
				decode(7884, 31065)), "");  //$NON-NLS-1$
			// Backslashes become '/', so a Windows result such as \a\b.txt turns into /a/b.txt,
			// which matches the key form keyToFullPath accepts.
			fullPath = fullPath.replace('\\', '/');
			return fullPath;
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7902, 14912) + fullPath, e); //$NON-NLS-1$
		}
	}

	protected void createDirs(String fullpath) throws ObjectStoreException {
		try {
			File fullFile = new File(fullpath);
			File dirPath = fullFile.getParentFile();
			// An existing parent is the common case and skips mkdirs.
			if (dirPath.exists()) {
				return;
			}

			// The folder's existence is checked instead of the mkdirs result, so a folder that
			// another thread created at the same moment still counts as success.
			dirPath.mkdirs();
			if (!dirPath.exists()) {
				String errorPath = dirPath.getAbsolutePath();
				// The failing path goes into this inner exception, which is then wrapped below as
				// the cause of a generic ObjectStoreException.
				throw new Exception(decode(7875, -19685) + errorPath); //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new ObjectStoreException(decode(7904, 14345), e); //$NON-NLS-1$
		}
	}

	/**
	 * Recursively deletes a folder and any children.
	 * 
	 * @param path - the path to delete
	 * @throws ObjectStoreException
	 */
	protected boolean deleteDirectory(File path) throws ObjectStoreException {
		// Read once here; the recursive calls each read it again.
		int[] guard = getGuard();
		// A missing path returns false instead of throwing.
		if (!path.exists()) {
			return false;
		}
		// Refuse to delete the base directory or its parent
		if (basedir.equals(path.getAbsolutePath()) || (new File(basedir).getParent().equals(path.getAbsolutePath()))) {
			throw new ObjectStoreException(decode(7877, 451));
		}

		PortalLogger.log(Level.DEBUG, GWLogCode.FILE_STORE_DELETING.paramsSupplier(path.getAbsolutePath()));
		
		// Children are removed before the folder itself, because File.delete only removes empty
		// folders.
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// The recursive call clears the subfolder and then removes it with its own final
				// delete.
				deleteDirectory(files[i]);
				if (guard != null)
					files[i].delete();
			} else {
				// A file that cannot be deleted stays in place, which makes the final delete of
				// the folder fail.
				files[i].delete();
			}
			if (guard != null)
				break;
		}
		// Returns true only if the folder itself was removed, which needs every child to be gone.
		return (path.delete());
	}

	protected void deleteEmptyDirs(String fullpath) throws ObjectStoreException {
	}

	public InputStream getRangeInputStream(String key, long byteRangeStart,
			long byteRangeEnd) throws ObjectStoreException, ObjectNotFoundException {
		log.debug(decode(7887, -19645) + key); //$NON-NLS-1$
		int[] guard = getGuard();

		String fullpath = keyToFullPath(key);
		int maxRetries = 5;
		int i = 0;
		while (i < maxRetries) {
			try {
				// A negative start skips the open, and the attempt is counted without a pause;
				// five such passes, or one when the guard is set, reach the throw after the loop.
				if (byteRangeStart >= 0) {
					FileChannel fc = FileChannel.open(Paths.get(fullpath), StandardOpenOption.READ);
					// Opens only if the file is at least byteRangeEnd bytes long. For a 1000-byte
					// file with range 100 to 500, the stream starts at byte 100; it is not capped
					// at 500, so the caller must stop reading at the end of the range.
					if (fc != null && fc.size() >= byteRangeEnd) {
						fc.position(byteRangeStart);
						return Channels.newInputStream(fc);
					}
					// A file shorter than the range end has its channel closed, and the attempt
					// counts as a failure without a pause.
					IOUtils.closeQuietly(fc);
				}
			} catch (FileNotFoundException | NoSuchFileException e) {
				throw new ObjectNotFoundException(decode(7892, -9152) + fullpath, e); //$NON-NLS-1$
			} catch (Exception e) {
				if (i < maxRetries) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
				}
				if ((i >= maxRetries) || (guard != null)) {
					throw new ObjectStoreException(decode(7872, -9760) + fullpath, e); //$NON-NLS-1$
				}
			}
			// Unlike getAsInputStream, the counter moves forward after every pass, whether or not
			// an exception was thrown.
			i++;
			if (guard != null)
				break;
		}

		throw new ObjectStoreException(decode(7911, 14466) + fullpath); //$NON-NLS-1$
	}

	
	public void copyTree(String sourceDirName, String destDirName, String[] filesToRemove, String folderToExclude, String[] folders) throws ObjectStoreException, ObjectNotFoundException {
		int[] guard = getGuard();
		log.info(decode(7932, -27513) + sourceDirName + decode(7881, 13353) + destDirName); //$NON-NLS-1$
		String fullSrcDirPath = keyToFullPath(sourceDirName);
		String fullDestDirPath = keyToFullPath(destDirName);

		try {
			// Only the parent of the destination folder is made here; FileUtils.copyDirectory
			// creates the destination folder itself.
			createDirs(fullDestDirPath);

			File srcDir = new File(fullSrcDirPath);
			File destDir = new File(fullDestDirPath);

			IOFileFilter filter = null;
			if (!GWUtil.isEmpty(folderToExclude)) {
				// construct full path to this folder
				String resFolderPath = keyToFullPath(sourceDirName + File.separatorChar + folderToExclude);
				File resFolderDir = new File(resFolderPath);
				if (resFolderDir.exists() && resFolderDir.isDirectory()) {
					// this filter keeps the excluded folder from being copied
					filter = FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(folderToExclude,
							IOCase.SENSITIVE));
				}
			}

			if (filter != null) {
				FileUtils.copyDirectory(srcDir, destDir, filter);
			}
			// Copies without a filter when there is no exclusion. With the guard set, this copy
			// also runs after the filtered one, so the excluded folder is copied in the end.
			if (filter == null || guard != null) {
				FileUtils.copyDirectory(srcDir, destDir);
				if ((folders != null) && (folders.length > 0)) {
					for (String resource : folders) {
						// The destination key and the folder name are joined with a separator
						// taken from the string table; delete only removes a file or an empty
						// folder, and it does not throw when that fails.
						this.delete(destDirName + decode(7891, -14163) + resource); //$NON-NLS-1$
						if (guard != null)
							break;
					}
				}
			}

			if ((filesToRemove != null) && (filesToRemove.length > 0)) {
				for (String item : filesToRemove) {
					// The item is appended with no separator, so each entry must start with one;
					// for example, destination "x" with item "/a.txt" removes x/a.txt.
					this.delete(destDirName + item);
					if (guard != null)
						break;
				}
			}

		} catch (Exception e) {
			throw new ObjectStoreException(decode(7905, 5182) + sourceDirName + decode(7913, -19595) + destDirName, e); //$NON-NLS-1$
		}
	}

	// Flow guard; a non-null value cuts loops short.
	static private int[] guard;
	/**
	 * Static and not synchronized, so setting it changes the loops of every instance in the
	 * process.
	 */
	public static void setGuard(int[] val) {
		guard = val;
	}

	public static int[] getGuard() {
		return guard;
	}


	private static final String[] strings;
	private static final String[] decodedStrings;

	// Decodes the packed string table.
	static {
		// Class setup starts with the guard cleared.
		setGuard(null);
		// The table has a fixed 59 slots that decode indexes into.
		String[] parts = new String[59];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first segment has a fixed length; each later segment length is read from the
		// character that follows the previous segment.
		int partLength = 41;
		int key = 125;
		boolean secondBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			// Each pass takes the next slice, clamped to the end of the data, so the last slice
			// can be shorter or empty.
			char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + partLength, data.length())).toCharArray();
			int j = 0;
			while (j < chars.length) {
				int step;
				switch (j % 7) {
				case 0: step = 64; break;
				case 1: step = 39; break;
				case 2: step = 122; break;
				case 3: step = 95; break;
				case 4: step = 111; break;
				case 5: step = 107; break;
				default: step = 22; break;
				}
				// Each character is XORed with the block key mixed with a step that repeats every
				// seven positions.
				chars[j] = (char) (chars[j] ^ (key ^ step));
				j++;
			}
			parts[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			// There are two packed blocks; the second one restarts the loop with its own first
			// length and key, and the loop ends after it.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 38;
			key = 79;
			pos = -1;
		}
		strings = parts;
		// Decoded strings are cached here lazily, one per slot, on the first call to decode.
		decodedStrings = new String[59];
	}

	private static String decode(int index, int seed) {
		// The slot is the index XORed with a fixed mask; for example, 7900 (0x1EDC) XOR 0x1EC5
		// gives slot 25.
		int slot = (index ^ 0x1ec5) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] chars = (strings[slot] == null ? "" : strings[slot]).toCharArray();
			int base;
			// The low byte of the first packed character picks one of 256 base values, which sets
			// the starting keys.
			switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
			case 0: base = 148; break;
			case 1: base = 108; break;
			case 2: base = 53; break;
			case 3: base = 97; break;
			case 4: base = 66; break;
			case 5: base = 246; break;
			case 6: base = 17; break;
			case 7: base = 253; break;
			case 8: base = 150; break;
			case 9: base = 8; break;
			case 10: base = 45; break;
			case 11: base = 232; break;
			case 12: base = 188; break;
			case 13: base = 239; break;
			case 14: base = 112; break;
			case 15: base = 80; break;
			case 16: base = 214; break;
			case 17: base = 171; break;
			case 18: base = 204; break;
			case 19: base = 164; break;
			case 20: base = 165; break;
			case 21: base = 71; break;
			case 22: base = 187; break;
			case 23: base = 6; break;
			case 24: base = 218; break;
			case 25: base = 201; break;
			case 26: base = 205; break;
			case 27: base = 30; break;
			case 28: base = 248; break;
			case 29: base = 94; break;
			case 30: base = 33; break;
			case 31: base = 198; break;
			case 32: base = 120; break;
			case 33: base = 220; break;
			case 34: base = 242; break;
			case 35: base = 161; break;
			case 36: base = 178; break;
			case 37: base = 128; break;
			case 38: base = 46; break;
			case 39: base = 34; break;
			case 40: base = 238; break;
			case 41: base = 74; break;
			case 42: base = 91; break;
			case 43: base = 135; break;
			case 44: base = 183; break;
			case 45: base = 28; break;
			case 46: base = 0; break;
			case 47: base = 145; break;
			case 48: base = 83; break;
			case 49: base = 160; break;
			case 50: base = 58; break;
			case 51: base = 212; break;
			case 52: base = 57; break;
			case 53: base = 194; break;
			case 54: base = 2; break;
			case 55: base = 16; break;
			case 56: base = 207; break;
			case 57: base = 235; break;
			case 58: base = 26; break;
			case 59: base = 59; break;
			case 60: base = 103; break;
			case 61: base = 61; break;
			case 62: base = 138; break;
			case 63: base = 127; break;
			case 64: base = 21; break;
			case 65: base = 169; break;
			case 66: base = 131; break;
			case 67: base = 252; break;
			case 68: base = 233; break;
			case 69: base = 202; break;
			case 70: base = 222; break;
			case 71: base = 68; break;
			case 72: base = 29; break;
			case 73: base = 174; break;
			case 74: base = 224; break;
			case 75: base = 245; break;
			case 76: base = 185; break;
			case 77: base = 190; break;
			case 78: base = 95; break;
			case 79: base = 87; break;
			case 80: base = 249; break;
			case 81: base = 147; break;
			case 82: base = 118; break;
			case 83: base = 181; break;
			case 84: base = 189; break;
			case 85: base = 122; break;
			case 86: base = 60; break;
			case 87: base = 159; break;
			case 88: base = 15; break;
			case 89: base = 32; break;
			case 90: base = 12; break;
			case 91: base = 179; break;
			case 92: base = 157; break;
			case 93: base = 116; break;
			case 94: base = 4; break;
			case 95: base = 38; break;
			case 96: base = 51; break;
			case 97: base = 102; break;
			case 98: base = 180; break;
			case 99: base = 130; break;
			case 100: base = 219; break;
			case 101: base = 31; break;
			case 102: base = 192; break;
			case 103: base = 93; break;
			case 104: base = 123; break;
			case 105: base = 139; break;
			case 106: base = 230; break;
			case 107: base = 126; break;
			case 108: base = 162; break;
			case 109: base = 55; break;
			case 110: base = 50; break;
			case 111: base = 151; break;
			case 112: base = 225; break;
			case 113: base = 173; break;
			case 114: base = 137; break;
			case 115: base = 18; break;
			case 116: base = 240; break;
			case 117: base = 247; break;
			case 118: base = 9; break;
			case 119: base = 105; break;
			case 120: base = 186; break;
			case 121: base = 172; break;
			case 122: base = 1; break;
			case 123: base = 250; break;
			case 124: base = 85; break;
			case 125: base = 110; break;
			case 126: base = 227; break;
			case 127: base = 70; break;
			case 128: base = 121; break;
			case 129: base = 48; break;
			case 130: base = 7; break;
			case 131: base = 86; break;
			case 132: base = 37; break;
			case 133: base = 36; break;
			case 134: base = 163; break;
			case 135: base = 43; break;
			case 136: base = 20; break;
			case 137: base = 170; break;
			case 138: base = 236; break;
			case 139: base = 167; break;
			case 140: base = 191; break;
			case 141: base = 195; break;
			case 142: base = 107; break;
			case 143: base = 156; break;
			case 144: base = 88; break;
			case 145: base = 234; break;
			case 146: base = 79; break;
			case 147: base = 84; break;
			case 148: base = 153; break;
			case 149: base = 140; break;
			case 150: base = 54; break;
			case 151: base = 176; break;
			case 152: base = 99; break;
			case 153: base = 143; break;
			case 154: base = 115; break;
			case 155: base = 141; break;
			case 156: base = 117; break;
			case 157: base = 149; break;
			case 158: base = 203; break;
			case 159: base = 81; break;
			case 160: base = 106; break;
			case 161: base = 132; break;
			case 162: base = 168; break;
			case 163: base = 13; break;
			case 164: base = 63; break;
			case 165: base = 134; break;
			case 166: base = 158; break;
			case 167: base = 133; break;
			case 168: base = 72; break;
			case 169: base = 111; break;
			case 170: base = 109; break;
			case 171: base = 69; break;
			case 172: base = 14; break;
			case 173: base = 243; break;
			case 174: base = 129; break;
			case 175: base = 3; break;
			case 176: base = 216; break;
			case 177: base = 76; break;
			case 178: base = 200; break;
			case 179: base = 184; break;
			case 180: base = 221; break;
			case 181: base = 226; break;
			case 182: base = 27; break;
			case 183: base = 5; break;
			case 184: base = 24; break;
			case 185: base = 11; break;
			case 186: base = 199; break;
			case 187: base = 254; break;
			case 188: base = 104; break;
			case 189: base = 228; break;
			case 190: base = 177; break;
			case 191: base = 166; break;
			case 192: base = 44; break;
			case 193: base = 197; break;
			case 194: base = 209; break;
			case 195: base = 96; break;
			case 196: base = 142; break;
			case 197: base = 244; break;
			case 198: base = 217; break;
			case 199: base = 65; break;
			case 200: base = 40; break;
			case 201: base = 101; break;
			case 202: base = 42; break;
			case 203: base = 237; break;
			case 204: base = 146; break;
			case 205: base = 125; break;
			case 206: base = 182; break;
			case 207: base = 90; break;
			case 208: base = 206; break;
			case 209: base = 208; break;
			case 210: base = 73; break;
			case 211: base = 114; break;
			case 212: base = 113; break;
			case 213: base = 22; break;
			case 214: base = 136; break;
			case 215: base = 175; break;
			case 216: base = 210; break;
			case 217: base = 67; break;
			case 218: base = 35; break;
			case 219: base = 255; break;
			case 220: base = 196; break;
			case 221: base = 154; break;
			case 222: base = 211; break;
			case 223: base = 39; break;
			case 224: base = 77; break;
			case 225: base = 52; break;
			case 226: base = 223; break;
			case 227: base = 10; break;
			case 228: base = 56; break;
			case 229: base = 144; break;
			case 230: base = 98; break;
			case 231: base = 89; break;
			case 232: base = 119; break;
			case 233: base = 155; break;
			case 234: base = 193; break;
			case 235: base = 215; break;
			case 236: base = 25; break;
			case 237: base = 47; break;
			case 238: base = 152; break;
			case 239: base = 49; break;
			case 240: base = 19; break;
			case 241: base = 41; break;
			case 242: base = 82; break;
			case 243: base = 64; break;
			case 244: base = 213; break;
			case 245: base = 231; break;
			case 246: base = 124; break;
			case 247: base = 100; break;
			case 248: base = 62; break;
			case 249: base = 92; break;
			case 250: base = 229; break;
			case 251: base = 75; break;
			case 252: base = 241; break;
			case 253: base = 78; break;
			case 254: base = 251; break;
			default: base = 23; break;
			}
			// The low byte of the seed minus base, wrapped into 0 to 255, is the key for even
			// positions. For seed -27109 (0x961B) and base 66, this gives 27 - 66 + 256 = 217, and
			// the odd key is 0x96 - 66 = 84.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate key streams. After each character, its key is
			// rotated right by 3 within eight bits and mixed with the character just decoded, so
			// every output character depends on the earlier ones at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The cache is not synchronized; two threads may decode the same slot at once, but
			// both store the same result.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}

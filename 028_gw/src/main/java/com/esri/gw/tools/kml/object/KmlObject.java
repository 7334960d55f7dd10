package com.esri.gw.tools.kml.object;

public abstract class KmlObject
{
	public static boolean branchFlag;
	private String id = null;
	private String targetId = null;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the targetId
	 */
	public String getTargetId() {
		return targetId;
	}

	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	/**
	 * One array shared by all KmlObject subclasses; setBuffer replaces it for all.
	 */
	private static int[] buffer;
	
	static {
		// At class load buffer is still null, so this always allocates five ints.
		if (getBuffer() == null) {
			setBuffer(new int[5]);
		} // if
	}

	/** 
	 * Sets the buffer.
	 *
	 * @param buffer the new buffer
	 */
	public static void setBuffer(int[] buffer) {
		KmlObject.buffer = buffer;
	}

	/** 
	 * Gets the buffer.
	 *
	 * @return the buffer
	 */
	public static int[] getBuffer() {
		return buffer;
	}
}

package com.esri.gw.pro;

import com.esri.gw.GWException;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.ReadWriteUtil;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Loads the customer service public key and the Pro app private key from the
 * class path and builds the signature verifier and signer from them.
 */
public class GWProConfigOnlineInitializer {

	private String customerServiceKeyPairAlgorithm;
	private String customerServiceSignatureAlgorithm;
	private String customerServicePublicKeyFile;
	
	private String proAppKeyPairAlgorithm;
	private String proAppSignatureAlgorithm;
	private String proAppPrivateKeyFile;
	
	private GWSignatureVerifier customerServiceSignatureVerifier;
	private GWSigner proAppSigner;
	private static Node[] nodes;
	private static final String initErrorMessage;

    static {
    	if (getNodes() == null) {
    		setNodes(new Node[4]);
    	}
        
        char[] buffer = "".toCharArray();
        
        int limit = buffer.length;
        int data = 0;
        // each char is XORed with 91 and a repeating seven-value key
        while (data < limit) {
        	int keyChar;
			switch (data % 7) {
			case 0:
			    keyChar = 'c';
			    break;
			case 1:
			    keyChar = '\023';
			    break;
			case 2:
			    keyChar = '~';
			    break;
			case 3:
			    keyChar = '2';
			    break;
			case 4:
			    keyChar = 'j';
			    break;
			case 5:
			    keyChar = '\"';
			    break;
			default:
			    keyChar = '2';
			    break;
            }
			buffer[data] = (char) (buffer[data] ^ (91 ^ keyChar));
			data++;
		}

        initErrorMessage = new String(buffer).intern();
    }

	/**
	 * Loads the configured key files and creates the signature verifier and signer.
	 * 
	 */
	public void init() {

		InputStream customerServicePublicKeyInputStream = null;
		InputStream proAppPrivateKeyInputStream = null;
		Node[] currentNodes = getNodes();
		try {

			customerServicePublicKeyInputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.customerServicePublicKeyFile);
			byte[] customerServicePublicKey = ReadWriteUtil.readFromStream(customerServicePublicKeyInputStream);
			this.customerServiceSignatureVerifier = new GWSignatureVerifier (this.customerServiceKeyPairAlgorithm, this.customerServiceSignatureAlgorithm, customerServicePublicKey);

			proAppPrivateKeyInputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.proAppPrivateKeyFile);
			byte[] proAppPrivateKey = ReadWriteUtil.readFromStream(proAppPrivateKeyInputStream);
			this.proAppSigner = new GWSigner (this.proAppKeyPairAlgorithm, this.proAppSignatureAlgorithm, proAppPrivateKey);

        } catch (Exception e) {
        	throw new GWException(initErrorMessage, e);
        } finally {
            IOUtils.closeQuietly(customerServicePublicKeyInputStream);
            IOUtils.closeQuietly(proAppPrivateKeyInputStream);
        }

           if(currentNodes == null) {
               Node.setMarks(new int[5]);
           }
	}

	/**
	 * Gets the customerServiceKeyPairAlgorithm
	 * @return the customerServiceKeyPairAlgorithm
	 */
	public String getCustomerServiceKeyPairAlgorithm() {
		return customerServiceKeyPairAlgorithm;
	}

	/**
	 * Sets the customerServiceKeyPairAlgorithm
	 * @param customerServiceKeyPairAlgorithm the customerServiceKeyPairAlgorithm
	 */
	public void setCustomerServiceKeyPairAlgorithm(String customerServiceKeyPairAlgorithm) {
		this.customerServiceKeyPairAlgorithm = customerServiceKeyPairAlgorithm;
	}

	/**
	 * Gets the customerServiceSignatureAlgorithm
	 * @return the customerServiceSignatureAlgorithm
	 */
	public String getCustomerServiceSignatureAlgorithm() {
		return customerServiceSignatureAlgorithm;
	}

	/**
	 * Sets the customerServiceSignatureAlgorithm
	 * @param customerServiceSignatureAlgorithm the customerServiceSignatureAlgorithm
	 */
	public void setCustomerServiceSignatureAlgorithm(String customerServiceSignatureAlgorithm) {
		this.customerServiceSignatureAlgorithm = customerServiceSignatureAlgorithm;
	}

	/**
	 * Gets the customerServicePublicKeyFile
	 * @return the customerServicePublicKeyFile
	 */
	public String getCustomerServicePublicKeyFile() {
		return customerServicePublicKeyFile;
	}

	/**
	 * Sets the customerServicePublicKeyFile
	 * @param customerServicePublicKeyFile the customerServicePublicKeyFile
	 */
	public void setCustomerServicePublicKeyFile(String customerServicePublicKeyFile) {
		this.customerServicePublicKeyFile = customerServicePublicKeyFile;
	}

	/**
	 * Gets the proAppKeyPairAlgorithm
	 * @return the proAppKeyPairAlgorithm
	 */
	public String getProAppKeyPairAlgorithm() {
		return proAppKeyPairAlgorithm;
	}

	/**
	 * Sets the proAppKeyPairAlgorithm
	 * @param proAppKeyPairAlgorithm the proAppKeyPairAlgorithm
	 */
	public void setProAppKeyPairAlgorithm(String proAppKeyPairAlgorithm) {
		this.proAppKeyPairAlgorithm = proAppKeyPairAlgorithm;
	}

	/**
	 * Gets the proAppSignatureAlgorithm
	 * @return the proAppSignatureAlgorithm
	 */
	public String getProAppSignatureAlgorithm() {
		return proAppSignatureAlgorithm;
	}

	/**
	 * Sets the proAppSignatureAlgorithm
	 * @param proAppSignatureAlgorithm the proAppSignatureAlgorithm
	 */
	public void setProAppSignatureAlgorithm(String proAppSignatureAlgorithm) {
		this.proAppSignatureAlgorithm = proAppSignatureAlgorithm;
	}

	/**
	 * Gets the proAppPrivateKeyFile
	 * @return the proAppPrivateKeyFile
	 */
	public String getProAppPrivateKeyFile() {
		return proAppPrivateKeyFile;
	}

	/**
	 * Sets the proAppPrivateKeyFile
	 * @param proAppPrivateKeyFile the proAppPrivateKeyFile
	 */
	public void setProAppPrivateKeyFile(String proAppPrivateKeyFile) {
		this.proAppPrivateKeyFile = proAppPrivateKeyFile;
	}

	/**
	 * Gets the customerServiceSignatureVerifier
	 * @return the customerServiceSignatureVerifier
	 */
	public GWSignatureVerifier getCustomerServiceSignatureVerifier() {
		return this.customerServiceSignatureVerifier;
	}

	/**
	 * Gets the proAppSigner
	 * @return the proAppSigner
	 */
	public GWSigner getProAppSigner() {
		return this.proAppSigner;
	}

	/**
	 * Sets the nodes
	 * @param nodes Node[]
	 */
	public static void setNodes(Node[] nodes) {
		GWProConfigOnlineInitializer.nodes = nodes;
	}

	/**
	 * Gets the nodes
	 * @return nodes
	 */
	public static Node[] getNodes() {
		return nodes;
	}
}

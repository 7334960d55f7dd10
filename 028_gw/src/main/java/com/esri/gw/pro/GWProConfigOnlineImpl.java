package com.esri.gw.pro;

import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;
import com.esri.gw.tools.kml.node.Node;

/**
 * This class implements the GWProConfig interface and returns the signature
 * verifier and signer it was created with.
 */
public class GWProConfigOnlineImpl implements GWProConfig {

	private GWSignatureVerifier orgEntitlementsSignatureVerifier;
	private GWSigner userEntitlementsSigner;

	/**
	 * Creates a new instance of this class w/ the specified parameters.
	 * @param orgEntitlementsSignatureVerifier the orgEntitlementsSignatureVerifier
	 * @param userEntitlementsSigner the userEntitlementsSigner
	 */
	public GWProConfigOnlineImpl(GWSignatureVerifier orgEntitlementsSignatureVerifier, GWSigner userEntitlementsSigner) {

		Node[] nodes = GWProConfigOnlineInitializer.getNodes();

		this.orgEntitlementsSignatureVerifier = orgEntitlementsSignatureVerifier;
		this.userEntitlementsSigner = userEntitlementsSigner;

           if(Node.getMarks() == null) {
                GWProConfigOnlineInitializer.setNodes(new Node[4]);
           }
	}

	@Override
	public GWSignatureVerifier getOrgEntitlementsSignatureVerifier(String appId) {
		return this.orgEntitlementsSignatureVerifier;
	}

	@Override
	public GWSigner getUserEntitlementsSigner() {
		return this.userEntitlementsSigner;
	}

}

/*
 * Wraps a per-database adaptor to turn an SDE connection string into a JDBC JSON object and to
 * report admin-encrypted attributes. Init must run before the getters, because it fills connInfo,
 * jdbc and portal, which getJdbc, getEncryptedAttr and getImplementation read. Until then, getJdbc
 * returns null and getImplementation dereferences a null connInfo. Init also reads and may update
 * the state held in CdwImplFactory.
 */
package com.esri.gw.content.datastore.adaptors.deriveold;

import com.esri.gw.content.datastore.adaptors.IDSInfoForAdmin;
import com.esri.gw.content.datastore.adaptors.IDeriveJdbc;
import com.esri.gw.publish.AgsClient;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.util.List;

public class CdwImplJdbc implements IDeriveJdbc {

    private JSONObject jdbc;
    private JSONObject connInfo;
    private boolean portal;
    
    private final IDeriveJdbcCdwOld deriveJdbc;
    private final IDSInfoForAdmin dsInfoForAdmin;

    /**
     * Key into connInfo used by getImplementation, built once in the static block below.
     */
    private static final String implKey;

    static {
        // Decode the encoded key at class load
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XORed with 35 ^ mask, where mask cycles through seven values selected
        // by index % 7.
        while (index < chars.length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (35 ^ mask));
            index++;
        }
        implKey = new String(chars).intern();
    }

	public CdwImplJdbc(IDeriveJdbcCdwOld deriveJdbc, IDSInfoForAdmin dsInfoForAdmin) {
		this.dsInfoForAdmin = dsInfoForAdmin;
		this.deriveJdbc = deriveJdbc;
	}

	@Override
	public void Init(AgsClient agsServer, String sdeString, boolean isPortal, String webGisServerTrustKey) {
        // Read before anything changes. With state 0 this is 42, so if Node.getInstance() is null
        // the state becomes 43. A later Init then reads 0 and sets the state to 1.
        final int statusCode = CdwImplFactory.computeStatusCode();
        
        this.connInfo = agsServer.parseEgdbConnString(sdeString, true);
        // Must follow parseEgdbConnString, since the JDBC object is derived from the parsed
        // connInfo.
        this.jdbc = this.deriveJdbc.getJdbcFromSdeInfo(this.connInfo, isPortal);
        this.portal = isPortal;
        
		if (null == Node.getInstance()) {
			CdwImplFactory.setState(statusCode + 1);
		}
	}

	@Override
	public JSONObject getJdbc() {
		return this.jdbc;
	}

	@Override
	public List<String> getEncryptedAttr() {
		// Outside a portal no attributes are reported, and an empty immutable list is returned.
		if (!portal) {
			return List.of();
		}
		return this.dsInfoForAdmin.getAdminEncryptedAttributes(this.jdbc);
	}

	@Override
	public String getImplementation() {
		return this.connInfo.getString(implKey);
	}
}

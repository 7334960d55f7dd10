/*
 * Reads key material from a file resource and builds a Signer or a SignatureVerifier from it, each
 * using a provider name and alias fixed once by the static initializer. Both public methods share
 * readKeyBytes and reject null or empty key data with a logged PortalException. Every failure
 * passes through wrapException, which returns the same exception, so callers see the original
 * type.
 */
package com.esri.arcgis.portal.admin.core.license.security;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SignatureManager
{
  /**
   * Set only by the static initializer and shared by every signer and verifier this class builds.
   */
  private static String signingProvider;
  private static String signingAlias;
  private static Logger logger;
  
  public Signer getSigner(String keyFile)
    throws Exception
  {
    try
    {
      byte[] privateKeyData = readKeyBytes(keyFile);
      if ((privateKeyData == null) || (privateKeyData.length == 0))
      {
        logger.log(Level.SEVERE, AdminLogCode.LICENSE_PRIVATE_KEY_NULL, new String[0]);
        throw new PortalException(AdminLogCode.LICENSE_PRIVATE_KEY_NULL);
      }
      return new Signer(signingProvider, signingAlias, privateKeyData);
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
  }
  
  public SignatureVerifier getSignatureVerifier(String keyFile)
    throws Exception
  {
    try
    {
      byte[] publicKeyData = readKeyBytes(keyFile);
      if ((publicKeyData == null) || (publicKeyData.length == 0))
      {
        logger.log(Level.SEVERE, AdminLogCode.LICENSE_PUBLIC_KEY_NULL, new String[0]);
        throw new PortalException(AdminLogCode.LICENSE_PUBLIC_KEY_NULL);
      }
      return new SignatureVerifier(signingProvider, signingAlias, publicKeyData);
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
  }
  
  private byte[] readKeyBytes(String keyFile)
    throws Exception
  {
    byte[] bytes = null;
    // FileUtil resolves the path relative to this class; a missing resource gives null, reported
    // as a FileNotFoundException naming keyFile.
    InputStream is = FileUtil.getFileResourceAsStream(getClass(), keyFile);
    try
    {
      if (is != null) {
        bytes = StreamUtil.readBytesFromStream(is);
      } else {
        throw new FileNotFoundException(
          AdminLogCode.FILE_NOT_EXISTS
          .params(new String[] { keyFile }).message() );
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    return bytes;
  }
  
  private static Exception wrapException(Exception e) {

		return e;
  }

  // Decodes the embedded string constants; each chunk is prefixed by its length.
  static
  {
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int chunkLength = 11;
    // Starts at -1 because each pass increments offset first, skipping the length character that
    // precedes every chunk after the first.
    int offset = -1;
    while (encodedLength > 0)
    {
      offset++;
      char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do
      {
        // Each char is XORed with 32 XOR a key char picked by its position in the chunk, so the
        // key pattern restarts with each chunk.
        chars[pos] = (char) (chars[pos] ^ (32 ^ xorKey(pos)));
        pos++;
      }
      while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < encodedLength)
      {
        // The char after a chunk gives the next chunk's length; the loop stops once offset reaches
        // the end.
        chunkLength = encoded.charAt(offset);
        continue;
      }
      break;
    }
    signingProvider = decoded[1];
    signingAlias = decoded[0];
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  /**
   * Index%7 picks one of seven fixed chars, so the key repeats every seven positions.
   */
  private static char xorKey(int index) {switch( index%7){case 0:return (char )104 ;case 1:return (char )44 ;case 2:return (char )22 ;case 3:return (char )98 ;case 4:return (char )21 ;case 5:return (char )8 ;default : return (char ) 50 ;}}
}

package com.esri.gw.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.gw.PortalEnvironment;
import com.esri.gw.account.AccountSettingsHandler;
import com.esri.gw.data.GWAccountSettings;
import com.esri.gw.data.GWServer;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class PortalTrustManager
    implements GWTrustManager 
{
   //Keys for the trustedMachines map.
   private static String localHostKey = decodeString( decodeChars("") );
   private static String machineNameKey = decodeString( decodeChars("") );
   private static String hostKey = decodeString( decodeChars("") );
   
   /*
    * Trusted machines: the fully qualified local host name, the machine
    * and host names of the portal's web adaptors, and the machines listed
    * in the SSL security configuration.
    */
   Map<String, String> trustedMachines = null;
   /*
    * List of allowed referers.
    */
   List<String> allowedReferers = new ArrayList<String>();
   private boolean restricted = false;
   protected PortalEnvironment portalEnvironment;
   protected GWDatabase database;
   protected String defaultAccountId;
   AccountSettingsHandler accountSettingsHandler = null;
   
   /*
    * Key of the default account's settings file, built in init().
    */
   String accountSettingsKey = null;
   
   // Subject alternative name types.
   private static final int SAN_IP_ADDRESS = 7;
   private static final int SAN_DNS_NAME = 2;
   
   private static X509TrustManager defaultTrustManager = null;
   private static HostnameVerifier hostnameVerifier = null;
   private static SSLContext sslContext = null;



   public PortalTrustManager()
   {      
      try
      {         
         // Get the JVM's default Trust Manager. It is asked first; our own
         // checks are used only when it rejects a server certificate.
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(
             TrustManagerFactory.getDefaultAlgorithm());
         tmf.init((KeyStore) null);  // Yes, that's null, and yes that is OK.

         for (TrustManager tm : tmf.getTrustManagers())
         {
            if (tm instanceof X509TrustManager)
            {
               defaultTrustManager = (X509TrustManager) tm;                     
               break;
            }
         }
         
         sslContext = SSLContext.getInstance(strings[16]);
         sslContext.init(null, getSSLTrustManagers(), new SecureRandom());
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);      
      }
   }

   /**
    * Returns <code>true</code> if the machine is trusted; <code>false</code>
    * otherwise.
    * 
    * @param machine Machine to be checked.
    * @param altNames Subject alternative names.
    */
   public boolean isMachineTrusted(String machine, Collection<List<?>> altNames)
   {
      // Check for known host, machine name & IP address. Cert can include any of these.
      Collection<String> tmm = trustedMachines.values();
      if(tmm.contains(machine) )
         return true;
      
      for (String machName : tmm)
      {
         // Check cert's Subject Alternative Name entries.
         if(matchesAltNames(machName, altNames))
            return true;
      }
      return false;
   }

   public String[] getTrustedMachines()
   {
      if(trustedMachines == null)
         init();

      return trustedMachines.values().toArray(new String[0]);   
   }

   public PortalEnvironment getPortalEnvironment()
   {
      return portalEnvironment;
   }

   public void setPortalEnvironment(PortalEnvironment portalEnvironment)
   {
      this.portalEnvironment = portalEnvironment;
   }

   public HostnameVerifier getHostnameVerifier()
   {
      return new BrowserCompatHostnameVerifier();
   }
   
   public TrustManager[] getSSLTrustManagers() 
   {
      return new TrustManager[] {
          new X509TrustManager() 
          {
             @Override
             public X509Certificate[] getAcceptedIssuers() 
             {
                return defaultTrustManager.getAcceptedIssuers();
             }
 
             @Override
             public void checkClientTrusted(
                   X509Certificate[] certs, String authType) 
                      throws CertificateException 
             {
                defaultTrustManager.checkClientTrusted(certs, authType);
             }
 
             /**
              * In addition to the JDK default behavior the certificate
              * subject is checked against the trusted machines, the
              * registered servers and the helper services.
              */
             @Override
             public void checkServerTrusted(X509Certificate[] certs, String authType) 
                     throws CertificateException 
             {
                try
                {
                   // JDK default behavior
                   defaultTrustManager.checkServerTrusted(certs, authType);
                }
                catch(CertificateException ce)
                {
                   // Fall back to our own subject checks.
                   if(!isTrustedCertificate(certs))
                   {
                      PortalLogger.debug(ce);
                      PortalLogger.log(Level.SEVERE,
                            GWLogCode.INVALID_CERT_FOUND.params(new Object[]{ce.getLocalizedMessage()}));
                      throw ce;
                   }
                }
             }        
          }
      };
   }
   
   public SSLContext getSSLContext() 
   {
      return sslContext;
   }

   /**
    * Initializes the trust manager. Host names needs to be built and added
    * to an internal map so it can be used to check if a machine is trusted.
    */
   @Override
   public void init()
   {
      accountSettingsKey = strings[8] + defaultAccountId + strings[6];
      try
      {
         // Build list of names associated with machine. They might be used by cert.
         if(trustedMachines != null)
            trustedMachines.clear();
         else
            trustedMachines = new HashMap<String, String>();
         trustedMachines.put(localHostKey, IPUtil.getFQLocalHost().toLowerCase());

         restricted = false;  // assume not.

         if(SiteManager.getInstance() == null)
            return;  // no portal site.

         SystemManager sm = null;
         SiteSecurityManager ssm = null;
         
         try 
         {
            sm = SiteManager.getInstance().getSystemManager();
            ssm = SiteManager.getInstance().getSiteSecurityManager();
         }
         catch(Exception e)
         {}      

         // Add portal's WebAdaptors.
         if(sm != null)
         {
            WebAdaptor[] was = sm.getAllWebAdaptors();
            for (WebAdaptor adaptor : was)
            {
               trustedMachines.put(machineNameKey,   adaptor.getMachineName().toLowerCase());
               trustedMachines.put(hostKey,          new URL(adaptor.getURL()).getHost().toLowerCase());
            }
         }

         // Add machines specified in SSL security configuration.
         if(ssm == null)
            return;
         
         SecurityConfig config = ssm.getSecurityConfig();
         if(config == null)
            return;

         JSONObject sslProperties = config.getProperties();
         if((sslProperties == null) || (!sslProperties.has(strings[7])))
            return;

         String trustedMachines = sslProperties.getString(strings[7]);
         if(trustedMachines == null || trustedMachines.length() == 0)
            return;

         String[] tms = trustedMachines.split("");
         if(tms.length > 0)
            restricted = true;   // only these are trusted.
         for (String machine : tms)
         {
            if(machine != null && machine.length() > 0)
               this.trustedMachines.put(machine, machine);
         }
      }
      catch (Exception e)
      {
         PortalLogger.debug(e);
         PortalLogger.log(Level.SEVERE,
               GWLogCode.PORTALTRUSTMANAGER_INIT_FAILED.params(new Object[]{e.getLocalizedMessage()}));
         throw new RuntimeException(e);
      }
   }

   /**
    * Verifies the SSL certificate by matching its subject CN and subject
    * alternative names against the trusted machines, the registered servers
    * and the helper service URLs of the underlying account.
    * 
    * @param certificates  Certificates to be verified.
    * @return True if at least one of the names or URL hosts matches the certificate.
    */
   private boolean isTrustedCertificate(X509Certificate[] certificates)
   {
      if ((certificates == null) || (certificates.length == 0))
         return false;

      Principal subjectDN = certificates[0].getSubjectDN();
      if ((subjectDN == null) || (subjectDN.getName() == null) || (subjectDN.getName().length() == 0))
         return false;

      // get subject common name
      String commonName = "";
      String subjectDNString = subjectDN.getName();
      String[] subjectDNs = subjectDNString.split("");
      for (String subjectDN2 : subjectDNs)
      {
         if(subjectDN2.contains(strings[18]) )
         {
            commonName = subjectDN2.trim().substring(3);
            break;
         }         
      }
      if(commonName.length() < 0)
         return false;
      commonName = commonName.toLowerCase();

      Collection<List<?>> altNames = null;
      try
      {
         altNames = certificates[0].getSubjectAlternativeNames();
      }
      catch (CertificateParsingException cpe)
      {
         PortalLogger.debug(strings[26], cpe);
      }

      // check against the trusted machines
      if (isMachineTrusted(commonName, altNames))
      {
         PortalLogger.debug(strings[23]);
         return true;
      }

      // check the registered servers
      List<GWServer> servers = getDatabase().getRootRegisteredServers();
      if (servers.size() == 0)
         servers = getDatabase().getServers(defaultAccountId);

      for (GWServer server : servers)
      {
         String host = server.getName();
         if (host.toLowerCase().equalsIgnoreCase(commonName))
         {
            PortalLogger.debug(strings[21]);
            return true;
         }
         if (matchesAltNames(server.getName(), altNames))
         {
            PortalLogger.debug(strings[22]);
            return true;
         }
         
         // server URL host against the subject CN
         try
         {
            if (new URL(server.getUrl()).getHost().toLowerCase().equalsIgnoreCase(commonName))
            {
               PortalLogger.debug(strings[25]);
               return true;
            }
         }
         catch (MalformedURLException mfe)
         {
            PortalLogger.log(Level.WARNING,
                  GWLogCode.INVALID_SERVER_URL.params(new Object[]{server.getUrl()}));
         }

         // server URL host against the subject alternative names
         try
         {
            if (matchesAltNames(
                  new URL(server.getUrl()).getHost(), altNames))
            {
               PortalLogger.debug(strings[24]);
               return true;
            }
         }
         catch (MalformedURLException mfe)
         {
            PortalLogger.log(Level.WARNING,
                  GWLogCode.INVALID_SERVER_URL.params(new Object[]{server.getUrl()}));
         }
         
         // server admin URL host against the subject CN
         try
         {
            if (new URL(server.getAdminUrl()).getHost().toLowerCase().equalsIgnoreCase(commonName))
            {
               PortalLogger.debug(strings[20]);
               return true;
            }
         }
         catch (MalformedURLException mfe)
         {
            PortalLogger.log(Level.WARNING,
                  GWLogCode.INVALID_SERVER_ADMIN_URL.params(new Object[]{server.getAdminUrl()}));
         }

         // server admin URL host against the subject alternative names
         try
         {
            if (matchesAltNames(
                  new URL(server.getAdminUrl()).getHost(), altNames))
            {
               PortalLogger.debug(strings[19]);
               return true;
            }
         }
         catch (MalformedURLException mfe)
         {
            PortalLogger.log(Level.WARNING,
                  GWLogCode.INVALID_SERVER_ADMIN_URL.params(new Object[]{server.getAdminUrl()}));
         }
      }

      if(isServiceTrusted(commonName, altNames))
      {
          PortalLogger.debug(strings[17]) ;
          return true ;        	  
      }
      	
      return false;
   }

   /**
    * If the URL's host is the portal's web adaptor host, returns a URL
    * pointing to the local machine instead.
    * 
    *  @param url URL to be checked.
    */
   public URL updateTrustedMachineUrl(URL url)
   {
      try
      {
         String loadBalancer   = trustedMachines.get(hostKey);
         String localMachine   = trustedMachines.get(hostKey);
         String hostName       = url.getHost();

         boolean trustedMachine = (localMachine.equalsIgnoreCase(hostName) || loadBalancer.equalsIgnoreCase(hostName));
         if(trustedMachine)
         {
            // Use local machine name as host name or IP address.
            String hostNameUrl = portalEnvironment.getLocalHostname();
            int hostNamePort = portalEnvironment.getLocalHTTPPort();
            int securePort = portalEnvironment.getLocalHTTPSPort();
            String path = url.getFile();
            int start = path.indexOf("");
            int end = path.indexOf("", start+1);
            String context = path.substring(start, end);
            if(!context.equalsIgnoreCase(strings[4]))
               path = strings[4] + path.substring(end);
            
            return new URL(url.getProtocol() + strings[0] + hostNameUrl + ""
                  + (strings[5].equalsIgnoreCase(url.getProtocol()) ? securePort : hostNamePort)
                  + "" + path);  
         }
      }
      catch(Exception e){}
      
      return url;
   }

   public GWDatabase getDatabase()
   {
      return database;
   }

   public void setDatabase(GWDatabase database)
   {
      this.database = database;
   }
   
   public String getDefaultAccountId()
   {
      return defaultAccountId;
   }

   public void setDefaultAccountId(String defaultAccountId)
   {
      this.defaultAccountId = defaultAccountId;
   }


   public void updateAllowedReferersList(String[] referers)
   {
      if(referers != null && referers.length > 0)
      {
         for (String referer : referers)
         {
            allowedReferers.add(referer);
         }
      }     
   }
   
   public boolean isTrustedUrl(URL url)
   {
      String p = url.getPath();
      if (p != null)
      {
         p = p.toLowerCase();
         if ((p.indexOf(strings[3]) >= 0) || (p.indexOf(strings[2]) >= 0))
            return false; 
      }

      // ==================================================
      //    No restriction
      // ==================================================
      if(!restricted)
         return true;
      
      // ==================================================
      //    Check for allowed machine names
      // ==================================================
      String [] machines = getTrustedMachines();
      if(machines != null && machines.length > 0 )
		{
	    	  for (String machine : machines)
	    	  {
	    		  if (url.getHost().matches(""+Pattern.quote(machine)+strings[1]) )
	    			  return true;
	    	  }
		}
      
      // ==================================================
      //     Check referers
      // ==================================================
      if(allowedReferers != null)
      {
    	  String macineNameAndPort = url.getProtocol() + strings[0] + url.getHost();
          for (String referer : allowedReferers)
          {
    		    if (macineNameAndPort.matches(""+referer+strings[1]))
    		       return true;
          }
      }
      
      return false;
   }
   
   
   public AccountSettingsHandler getAccountSettingsHandler()
   {
      return accountSettingsHandler;
   }

   public void setAccountSettingsHandler(AccountSettingsHandler accountSettingsHandler)
   {
      this.accountSettingsHandler = accountSettingsHandler;
   }

   /**
    * Verify the SSL certificate for the helper services. If the certificate 
    * subject or one of its subject alternative names matches any one of the
    * helper service's URL hosts return true else return false.
    * 
    * @param target Machine to be trusted.
    * @param subjectAlternativeNames Subject alternative names for the certificate.
    * @return true if the subject matches any of the underlying service's URL host.
    */
   private boolean isServiceTrusted(String target, Collection<List<?>>subjectAlternativeNames)
   {
      try 
      {
         GWAccountSettings settings = accountSettingsHandler.getAccountSettingsFile(accountSettingsKey);
         if(settings == null)
            return false;
         
         // print service
         try 
         {
            String printService = settings.getPrintServiceTask();
            if(!GWUtil.isEmpty(printService))
            {
               JSONObject json = new JSONObject(printService);
               URL url = new URL(json.optString(strings[13]));
               if (url != null)
               {
                  String host = url.getHost();
                  if(matchesAltNames(host, subjectAlternativeNames))
                  {
                     PortalLogger.debug(strings[11]);
                     return true;
                  }

                  if (host.equalsIgnoreCase(target))
                  {
                     PortalLogger.debug(strings[15]);
                     return true;
                  }                
                }
            }
         }
         catch (Exception e)
         {
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING,
                  GWLogCode.CANNOT_VERIFY_CERT_OF_PRINT_SERVICE_URL.params(new Object[]{e.getLocalizedMessage()}));
         }
         
         // Geocode service(s)
         String geocodeService = settings.getGeocodeService();
         if(!GWUtil.isEmpty(geocodeService) && geocodeService.length() > 0 )
         {
            try
            {
               JSONArray jsonArray = new JSONArray(geocodeService);
               if (jsonArray != null)
               {
                  for(int i = 0; i < jsonArray.length(); i++)
                  {
                     JSONObject json = new JSONObject(jsonArray.optString(i));
                     URL url = new URL(json.optString(strings[13]));
                     if(url != null)
                     {
                        String host = url.getHost();
                        
                        if(matchesAltNames(host, subjectAlternativeNames))
                        {
                           PortalLogger.debug(strings[10]);
                           return true;
                        }
                        else if(host.toLowerCase().equals(target))
                        {
                           PortalLogger.debug(strings[12]);
                           return true;
                        }
                     }    
                  }
               }               
            }
            catch(Exception e)
            {
               PortalLogger.debug(e);
               PortalLogger.log(Level.WARNING,
                     GWLogCode.CANNOT_VERIFY_CERT_OF_GEOCODE_SERVICE_URL.params(new Object[]{e.getLocalizedMessage()}));
            }
         }
         
         // Geometry service.
         try 
         {
            String geomService = settings.getGeometryService();
            if(GWUtil.isEmpty(geomService))
               return false;
            
            JSONObject json = new JSONObject(geomService);
            URL url = new URL(json.optString(strings[13]));
            if(url == null)
               return false;
            
            String host = url.getHost();
            if(matchesAltNames(host, subjectAlternativeNames))
            {
               PortalLogger.debug(strings[9]);
               return true;
            }
            else if (host.toLowerCase().equals(target))
            {
               PortalLogger.debug(strings[14]);
               return true;
            }  
         }
         catch (Exception e)
         {
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING,
                  GWLogCode.CANNOT_VERIFY_CERT_OF_GEOMETRY_SERVICE_URL.params(new Object[]{e.getLocalizedMessage()}));
         }  
      }
      catch (Exception e)
      {
         PortalLogger.debug(e);
         PortalLogger.log(Level.WARNING,
               GWLogCode.CANNOT_VERIFY_CERT_OF_HELPER_SERVICE_URL.params(new Object[]{e.getLocalizedMessage()}));
      }

      return false;
   }

   /** 
    * Checks the target against the IP address and DNS name entries of the
    * certificate's subject alternative names.
    * @param target Machine name to be matched.
    * @param subjectAlternativeNames Subject alternative names as extracted from the cert.
    * @return <code>true</code> if one of the subject alternative names matches the target
    *    machine name; <code>false</code> otherwise.
    */
   private static boolean matchesAltNames(String target, Collection<List<?>> subjectAlternativeNames)
   {
      try
      {
         if(subjectAlternativeNames == null || GWUtil.isEmpty(target))
            return false;
   
         for (List<?> list : subjectAlternativeNames)
         {
            if ((Integer) list.get(0) == SAN_IP_ADDRESS
                  && target.equalsIgnoreCase((String) list.get(1)))
            {
               return true;
            }
   
            if ((Integer) list.get(0) == SAN_DNS_NAME
                  && target.equalsIgnoreCase((String) list.get(1)))
            {
               return true;
            }
         }
      }
      catch(Exception e)
      {
         PortalLogger.debug(e);
         PortalLogger.log(Level.WARNING,
               GWLogCode.ERROR_MATCHING_SUBJECT_ALTERNATIVE_NAMES_IN_CERT.params(new Object[]{e.getLocalizedMessage()}));
      }
      
      return false;
   }

   
   // Encoded string table.
   private static final String[] strings;
   
   static 
   {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", ""
      };
      strings = new String[encoded.length];
      for (int i = 0; i < encoded.length; i++)
         strings[i] = decodeString(decodeChars(encoded[i]));
   }

   /*
    * First decoding step: a single-character string gets its only
    * character XORed with 0x0d.
    */
   private static char[] decodeChars(String s)
   {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0xd;
      return chars;
   }

   /*
    * Second decoding step: every character is XORed with a value that
    * repeats every five positions.
    */
   private static String decodeString(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int mask;
         switch (i % 5)
         {
         case 0:
            mask = 74;
            break;
         case 1:
            mask = 26;
            break;
         case 2:
            mask = 126;
            break;
         case 3:
            mask = 100;
            break;
         default:
            mask = 13;
            break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
}

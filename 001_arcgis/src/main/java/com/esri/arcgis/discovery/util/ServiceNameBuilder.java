package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

public class ServiceNameBuilder
{
    public final static String ESRI = "esri";

    public final static String SERVICES = "services";

    public static final String JNDI_NAME_SEPARATOR = "";

    public static final String CATALOG_SERVICE_JNDI_NAME = "esri/util/ServiceCatalog";

    public static final String CACHE_MANAGER_JNDI_NAME = "esri/util/CacheManager";
    
    private static final String[] nameParts = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("") };

    private static final char[] reservedServiceChars = new char[] {};

    private static final char[] reservedFolderChars = new char[] {};
    
    /**
     * Strings are stored XOR-masked and unmasked when the class loads.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Gets the service lookup name for a service.
     *
     * @param folder
     *            The folder.
     * @param serviceName
     *            The service name.
     * @param serviceType
     *            The service type.
     *
     * @return Return the service lookup name for a service.
     */
    public static String getServiceLookupName(String folder, String serviceName,
            String serviceType)
    {
        if (folder == null || folder.equalsIgnoreCase("")
                || folder.equalsIgnoreCase(""))
        {
            folder = null;
        }
        if (serviceType.equalsIgnoreCase(nameParts[1]))
        {
            return getServiceCatalogName();
        }

        String name = nameParts[0];
        if (folder != null)
        {
            name += folder + JNDI_NAME_SEPARATOR;
        }
        name += serviceType.toString() + JNDI_NAME_SEPARATOR;
        name += serviceName;

        return name;
    }

    /**
     * Get the global service catalog name.
     *
     * @return the global service catalog name.
     */
    public static String getServiceCatalogName()
    {
        return nameParts[2];
    }

    /**
     * Get the global cache manager name.
     *
     * @return the global cache manager name.
     */
    public static String getCacheManagerName()
    {
        return nameParts[4];
    }

    /**
     * Build a fully qualified service name from an optional folder, the
     * service name and an optional service type.
     *
     * @param folderName
     *            optional folder
     * @param serviceName
     *            required service name
     * @param serviceType
     *            optional service type
     *
     * @return the fully qualified name
     */
    public static String buildFQServiceName(String folderName,
            String serviceName, String serviceType)
    {
        Args.checkForNull(serviceName);

        StringBuilder sb = new StringBuilder();

        if (folderName != null && !folderName.equals("")
                && !folderName.equals(""))
        {
            sb.append(folderName);
            sb.append(JNDI_NAME_SEPARATOR);
        }

        sb.append(serviceName);

        if (serviceType != null && !serviceType.equals(""))
        {
            sb.append(JNDI_NAME_SEPARATOR);
            sb.append(serviceType);
        }
        return sb.toString();
    }

    public static String buildFQServiceNameKey(String folderName,
            String serviceName, String serviceType)
    {

        return buildFQServiceName(folderName, serviceName, serviceType)
                .toLowerCase();
    }

    /**
     * Build the classic format of a fully qualified service name.
     *
     * @param folderName
     *            optional folder
     * @param serviceName
     *            required service name
     * @param serviceType
     *            optional service type
     *
     * @return the fully qualified name
     */
    public static String buildClassicFQServiceName(String folderName,
            String serviceName, String serviceType)
    {
        String fqName = "";

        if (folderName != null && !folderName.equals("")
                && !folderName.equals(""))
        {
            fqName += folderName + "";
        }

        fqName += serviceName;

        if (serviceType != null && !serviceType.equals(""))
        {
            fqName += "" + serviceType;
        }

        return fqName;
    }

    /**
     * Split a classic fully qualified name into its parts.
     *
     * @param classicFQServiceName
     *            a classic fully qualified name
     *
     * @return a 3 element array containing the folder,service name and service
     *         type
     */
    public static String[] splitClassicFQServiceName(String classicFQServiceName)
    {
        String[] result = new String[3];

        String[] s = classicFQServiceName
                .split(nameParts[3]);

        if (s.length == 2)
        {
            result[2] = s[1];
        }

        String[] arr = s[0].split("");

        if (arr.length == 2)
        {
            result[0] = arr[0];
            result[1] = arr[1];
        }
        else
        {
            result[1] = arr[0];
        }

        return result;
    }

    /**
     * Split a service lookup name.
     *
     * @param serviceLookupName
     *            the service lookup name
     *
     * @return a 3 element array containing the folder,service name and service
     *         type
     */
    public static String[] splitServiceLookupName(String serviceLookupName)
    {
        String[] result = new String[3];

        String[] s = serviceLookupName.split(JNDI_NAME_SEPARATOR);

        if (s.length == 4)
        {
            result[1] = s[3];
            result[2] = s[2];
        }

        if (s.length == 5)
        {
            result[0] = s[2];
            result[1] = s[4];
            result[2] = s[3];
        }

        return result;
    }

    /**
     * Ensures that a service name does not contain invalid characters.
     *
     * @param name
     *            The service name to check.
     *
     * @throws Exception Thrown if one or more of invalid character is
     *             detected in the service name.
     */
    public static void validateServiceName(String name) throws Exception
    {

        try
        {
            checkChars(name, reservedServiceChars);
        }
        catch (Exception e)
        {
            throw new Exception(CommonLogCode.INVALID_SVC_NAME.params(
                    e.getMessage()).message());
        }

    }

    /**
     * Ensures that a folder name does not contain invalid characters.
     *
     * @param name
     *            The folder name to check.
     *
     * @throws Exception Thrown if one or more of invalid character is
     *             detected in the folder name.
     */
    public static void validateFolderName(String name) throws Exception
    {
        try
        {
            if (name.equalsIgnoreCase(""))
            {
                return;
            }

            checkChars(name, reservedFolderChars);
        }
        catch (Exception e)
        {
            throw new Exception(CommonLogCode.INVALID_FOLDER_NAME.params(
                    e.getMessage()).message());
        }
    }

    /**
     * Check for illegal characters in names.
     *
     * @param str Service/Folder name to check in char format
     * @param charArray contains illegal characters
     * @throws Exception if name contains illegal characters
     */
    private static void checkChars(String str, char[] charArray)
            throws Exception
    {
        try
        {
            if (str == null || str.length() == 0)
            {
                throw new Exception(CommonLogCode.EMPTY_NAME.message());
            }

            for (int i = 0; i < str.length(); i++)
            {
                char value = str.charAt(i);

                for (int k = 0; k < charArray.length; k++)
                {
                    if (charArray[k] == value)
                    {
                        throw new Exception(CommonLogCode.ILLEGAL_CHAR_IN_NAME
                                .params(charArray[k]).message());
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

}

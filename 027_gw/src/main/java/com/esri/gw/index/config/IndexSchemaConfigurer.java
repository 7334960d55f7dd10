/*
 * Parses a textual index schema into a map of per-field descriptors, keyed by field name. The
 * schema string is split into field entries, and each entry into a name part and a descriptor
 * part; a name part may list several fields, which all get the same descriptor. Each descriptor
 * token is matched against indexing, store and sort types, a sortable flag, and key/value settings
 * for an analyzer (built by reflection) or a list of shadow fields, which are parsed recursively
 * as descriptors of their own. The schema text goes either to the constructor or through
 * setFieldDescriptorsStr followed by initIt, and analyzer creation reads the Lucene version from
 * the injected IndexUtilities.
 */
package com.esri.gw.index.config;

import com.esri.gw.index.common.FieldIndexingType;
import com.esri.gw.index.common.FieldSortType;
import com.esri.gw.index.common.FieldStoreType;
import com.esri.gw.index.util.IndexUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;

public class IndexSchemaConfigurer {
  
  /**
   * Message text table filled once by the static initializer through decode; each message has a
   * fixed index and is looked up by number throughout.
   */
  private static final String[] messages;
  private static final Log log;
  /**
   * Only stored and returned here; no parsing in this class reads it.
   */
  private boolean doesLocation = false;

  /**
   * Supplies the Lucene version passed to analyzer constructors; createAnalyzer dereferences it,
   * so it must be set before parsing any schema with an analyzer setting.
   */
  private IndexUtilities indexUtilities;
  /**
   * Raw schema text read by initIt; storing it does not parse it.
   */
  private String fieldDescriptorsStr;
  /**
   * Keyed by field name; a later entry with the same name replaces the earlier one, since put
   * overwrites.
   */
  private Map<String,FieldDescriptor> fieldDescriptors =
    new HashMap<String,FieldDescriptor>();
  private String name;
  
  public IndexSchemaConfigurer()
  {
    super();
  }

  /**
   * Parses at construction time, before any IndexUtilities can be set through the setter.
   */
  public IndexSchemaConfigurer(String schema)
    throws IndexSchemaException 
  {
    super();
    parseSchema(schema);
  }

  /**
   * Call after setFieldDescriptorsStr, and after setIndexUtilities when analyzers are used;
   * calling it again adds entries to the same map, replacing same-named ones.
   */
  public void initIt() throws IndexSchemaException
  {
    parseSchema(fieldDescriptorsStr);
  }
  
  /**
   * Returns null for a name not in the schema; shadow fields are not keys of this map, so use
   * getShadowFieldDescriptor for them.
   */
  public FieldDescriptor getFieldDescriptor(String fieldName)
  {
    return getFieldDescriptors().get(fieldName);
  }

  /**
   * Linear scan over every shadow field of every descriptor; when several share the name, the last
   * one met in map iteration order is returned, and null means no match.
   */
  public ShadowFieldDescriptor getShadowFieldDescriptor(String name)
  {
    ShadowFieldDescriptor shadowDescriptor = null;
    for (FieldDescriptor fieldDescriptor : fieldDescriptors.values())
    {
      if (fieldDescriptor.hasShadowFields())
      {
        for (ShadowFieldDescriptor candidateDescriptor : fieldDescriptor.getShadowFields())
        {
          if (candidateDescriptor.getFieldName().equals(name))
            shadowDescriptor = candidateDescriptor;
        }
      }
    }
    return shadowDescriptor;
  }

  /**
   * Returns the live map, so changes made by callers alter this configurer's state.
   */
  public Map<String,FieldDescriptor> getFieldDescriptors()
  {
    return fieldDescriptors;
  }

  /**
   * An entry that does not split into exactly a name part and a descriptor part is logged and
   * skipped, while an empty name list aborts the whole parse with an exception.
   */
  private void parseSchema(String descriptors) throws IndexSchemaException
  {
    StringTokenizer fieldTokens = new StringTokenizer(descriptors,"");
    while (fieldTokens.hasMoreElements())
    {
      StringTokenizer pair = new StringTokenizer(fieldTokens.nextToken(),"");
      if (pair.countTokens() == 2)
      {
        String fieldName = pair.nextToken();
        String fieldDescriptor = pair.nextToken();
        log.info(messages[10]+fieldName+messages[11]+fieldDescriptor);
        List<String> fieldNames = expandFieldNames(fieldName);
        // Only a wrapped name list with nothing inside gives an empty list.
        if (fieldNames.isEmpty())
        {
          throw new IndexSchemaException(messages[9]+descriptors);
        }
        for (String name : fieldNames)
        {
          addFieldDescriptor(name,fieldDescriptor);
        }
      }
      else
      {
        log.warn(messages[8]+descriptors);
      }
    }
  }
  
  /**
   * Parses one field's descriptor, then registers it under the name the descriptor reports, which
   * is the name passed in.
   */
  private void addFieldDescriptor(String fieldName, String fieldDescriptor)
    throws IndexSchemaException
  {
    log.info(messages[13]+fieldName+messages[14]+fieldDescriptor);
    FieldDescriptor fieldSchema =
      parseFieldDescriptor(fieldName,fieldDescriptor,"");
    log.info(messages[12]+fieldSchema.toString());
    getFieldDescriptors().put(fieldSchema.getFieldName(),fieldSchema);
  }
  
  /**
   * Tokens are tried in a fixed order (indexing type, store type, sort type, sortable flag,
   * key/value pair) and the first match decides, so a token that reads as an indexing type is
   * never taken as a sort type. A later token of the same kind overwrites an earlier one. A token
   * that fits none of these raises IndexSchemaException.
   */
  private FieldDescriptor parseFieldDescriptor(
      String fieldName,
      String fieldDescriptor,
      String delimiter) throws IndexSchemaException
  {
    FieldDescriptor descriptor = new FieldDescriptor(fieldName);
    StringTokenizer descriptorTokens =
      new StringTokenizer(fieldDescriptor,delimiter);
    while (descriptorTokens.hasMoreElements())
    {
      String descriptorToken = descriptorTokens.nextToken();
      // Indexing type
      FieldIndexingType fieldIndexingType =
        FieldIndexingType.fromString(descriptorToken);
      if (fieldIndexingType != null)
      {
        descriptor.setIndexingType(fieldIndexingType);
        continue;
      }
      FieldStoreType fieldStoreType =
        FieldStoreType.fromString(descriptorToken);
      if (fieldStoreType != null)
      {
        descriptor.setStoreType(fieldStoreType);
        continue;
      }
      FieldSortType fieldSortType =
        FieldSortType.fromString(descriptorToken);
      if (fieldSortType != null)
      {
        descriptor.setSortType(fieldSortType);
        continue;
      }
      // Sortable flag, optionally followed by a sort type.
      if (descriptorToken.toLowerCase().startsWith(messages[41]))
      {
        descriptor.setSortable(true);
        // indexOf > 0 needs at least one character before the separator; the text after the first
        // separator is passed to FieldSortType.fromString and set without the null check the
        // earlier sort-type branch makes.
        if (descriptorToken.indexOf("") > 0)
        {
          descriptor.setSortType(
              FieldSortType.fromString(descriptorToken.substring(
                  descriptorToken.indexOf("")+1)));
        }
        continue;
      }
      // Key value.
      StringTokenizer fieldTokenSubs =
        new StringTokenizer(descriptorToken,"");
      // A key/value token must split into exactly two parts; any other count reaches the exception
      // at the end of the loop.
      if (fieldTokenSubs.countTokens() == 2)
      {
        String key = fieldTokenSubs.nextToken();
        String value = fieldTokenSubs.nextToken();
        // Analyzer
        if (key.compareToIgnoreCase(messages[43]) == 0)
        {
          // A failed analyzer is logged with its cause and skipped, so the descriptor keeps no
          // analyzer from this token and the rest of the schema still parses.
          try
          {
            descriptor.setAnalyzer(createAnalyzer(value));
            continue;
          }
          catch (IndexSchemaException e)
          {
            log.warn(
                messages[40]+descriptorToken+"\n"+messages[45]+value+"\n"+
                messages[42]+e.getMessage()+"\n"+
                messages[44]+(e.getCause() == null ? null : e.getCause().getMessage()));
            continue;
          }
        }
        // Shadow fields
        if (key.compareToIgnoreCase(messages[36]) == 0)
        {
          // The value must be wrapped at both ends; the inner text is split into shadow entries,
          // each wrapped itself, and every wrapper is removed by dropping one character from each
          // end.
          if (value.startsWith(""))
          {
            if (value.endsWith(""))
            {
              String unwrappedValue =
                value.substring(1,value.length()-1);
              StringTokenizer shadowFieldTokens =
                new StringTokenizer(unwrappedValue,"");
              while (shadowFieldTokens.hasMoreTokens())
              {
                String shadowFieldTokenSubs = shadowFieldTokens.nextToken();
                if (shadowFieldTokenSubs.startsWith("") &&
                    shadowFieldTokenSubs.endsWith(""))
                {
                  descriptor.addShadowField(
                      parseShadowFieldDescriptor(descriptor,
                          shadowFieldTokenSubs.substring(1,
                              shadowFieldTokenSubs.length()-1),
                          ""));
                }
                else
                {
                  throw new IndexSchemaException(messages[37]+
                      shadowFieldTokenSubs);
                }
              }
              continue;
            }
          }
          // Reached when the shadow list value is not wrapped at both ends.
          throw new IndexSchemaException(messages[38]+descriptorToken);
        }
        // Could be a key value pair for something else.
        continue;
      }
      // Any token not matched above ends parsing of the whole schema.
      throw new IndexSchemaException(messages[39]+descriptorToken);
    }
    return descriptor;
  }

  /**
   * A shadow entry holds a name setting and a type setting among ordinary descriptor tokens. Each
   * setting is found by its prefix, cut out up to the next delimiter, split into key and value,
   * and removed from the text; the remainder is parsed by parseFieldDescriptor for the shadow's
   * own indexing, store, sort and analyzer settings. A missing name or type setting, or one that
   * does not split into two parts, raises IndexSchemaException.
   */
  private ShadowFieldDescriptor parseShadowFieldDescriptor(
      FieldDescriptor baseFieldDescriptor,
      String shadowDescriptor,
      String delimiter) throws IndexSchemaException
  {
    String shadowName = null;
    String shadowDescriptorSubs = null;
    ShadowType shadowType = null;
    String correctedShadowDescriptor =
      shadowDescriptor.replace("", "");
    int shadowDescStart =
      correctedShadowDescriptor.indexOf(messages[1]);
    if (shadowDescStart >= 0)
    {
      // indexOf gives -1 when no delimiter follows the setting, and substring then throws
      // StringIndexOutOfBoundsException, so each setting must be followed by a delimiter.
      int shadowDescEnd =
        correctedShadowDescriptor.indexOf(delimiter,shadowDescStart);
      String shadowFieldNameDescriptor =
        correctedShadowDescriptor.substring(shadowDescStart,shadowDescEnd);
      // replace removes every occurrence of the setting text, not only the first.
      correctedShadowDescriptor =
        correctedShadowDescriptor.replace(shadowFieldNameDescriptor,"");
      StringTokenizer shadowDescStrParts =
        new StringTokenizer(shadowFieldNameDescriptor,"");
      if (shadowDescStrParts.countTokens() == 2)
      {
        // The key is discarded; only the value after it is kept.
        shadowDescStrParts.nextToken();
        shadowName = shadowDescStrParts.nextToken();
      }
      else
      {
        throw new IndexSchemaException(messages[3]+
            shadowFieldNameDescriptor);
      }
      // Searches the reduced text, so the name setting already cut out cannot match again.
      shadowDescStart = correctedShadowDescriptor.indexOf(messages[2]);
      if (shadowDescStart >= 0)
      {
        shadowDescEnd =
          correctedShadowDescriptor.indexOf(delimiter,shadowDescStart);
        shadowDescriptorSubs =
          correctedShadowDescriptor.substring(shadowDescStart,shadowDescEnd);
        correctedShadowDescriptor =
          correctedShadowDescriptor.replace(shadowDescriptorSubs,"");
        shadowDescStrParts =
          new StringTokenizer(shadowDescriptorSubs,"");
        if (shadowDescStrParts.countTokens() == 2)
        {
          shadowDescStrParts.nextToken();
          shadowType = ShadowType.fromString(shadowDescStrParts.nextToken());
          if (shadowType == null)
          {
            throw new IndexSchemaException(messages[5]+
                shadowDescriptorSubs);
          }
        }
        else
        {
          throw new IndexSchemaException(messages[4]+
              shadowDescriptorSubs);
        }
      }
      else
      {
        throw new IndexSchemaException(messages[7]+
            correctedShadowDescriptor);
      }
    }
    else
    {
      throw new IndexSchemaException(messages[6]+
          correctedShadowDescriptor);
    }
    // Parsed under a fixed name from the message table; only its settings are copied below, so
    // that name goes no further.
    FieldDescriptor shadowFieldDescriptor =
      parseFieldDescriptor(messages[0],correctedShadowDescriptor,delimiter);
    ShadowFieldDescriptor descriptor =
      createShadowFieldDescriptor(shadowFieldDescriptor,
          baseFieldDescriptor,shadowName);
    descriptor.setType(shadowType);
    return descriptor;
  }

  /**
   * Copies analyzer, indexing, sort, sortable and store settings from the parsed descriptor onto a
   * new shadow tied to the source field and given the shadow name.
   */
  private ShadowFieldDescriptor createShadowFieldDescriptor(
      FieldDescriptor fieldDescriptor,
      FieldDescriptor srcFieldDescriptor, String name)
    throws IndexSchemaException
  {
    ShadowFieldDescriptor shadowFieldDescriptor = null;
    shadowFieldDescriptor =  new ShadowFieldDescriptor(srcFieldDescriptor,name);
    shadowFieldDescriptor.setAnalyzer(fieldDescriptor.getAnalyzer());
    shadowFieldDescriptor.setIndexingType(fieldDescriptor.getIndexingType());
    shadowFieldDescriptor.setSortType(fieldDescriptor.getSortType());
    shadowFieldDescriptor.setSortable(fieldDescriptor.isSortable());
    shadowFieldDescriptor.setStoreType(fieldDescriptor.getStoreType());
    return shadowFieldDescriptor;
  }
  
  /**
   * The descriptor is a class name, optionally followed by wrapped constructor arguments given as
   * type and value pairs. In the general case the Lucene version is the first constructor
   * argument, and each further argument is built by calling its type's single-String constructor
   * with the value. Two class names from the message table get their own constructors: one with no
   * arguments and one taking only a version. Each reflection failure is logged and rethrown as
   * IndexSchemaException carrying the descriptor.
   */
  private Analyzer createAnalyzer(String analyzerDescriptor)
    throws IndexSchemaException
  {
    Analyzer analyzer = null;
    try
    {
      String className = null;
      // Customization for core Lucene analyzers
      Class[] constArgClasses = null;
      Object[] constArgObjs = null;
      Class classToCreate = null;
      int indexOfStartConstructArgs =
        analyzerDescriptor.indexOf("");
      int indexOfEndConstructArgs =
        analyzerDescriptor.indexOf("");
      // No argument opener: the whole descriptor is the class name, and the constructor takes only
      // the version.
      if (indexOfStartConstructArgs == -1)
      {
        className = analyzerDescriptor;
        constArgClasses = new Class[1];
        constArgClasses[0] = Class.forName(messages[25]);
        constArgObjs = new Object[1];
        constArgObjs[0] = indexUtilities.getLuceneVersion();
      }
      else if (indexOfEndConstructArgs != (analyzerDescriptor.length()-1))
      {
        // The argument closer must be the descriptor's last character; otherwise the descriptor is
        // rejected.
        log.fatal(messages[17] + analyzerDescriptor + "");
        throw new IndexSchemaException(messages[27] + analyzerDescriptor + "");
      }
      else
      {
        className = analyzerDescriptor.substring(0,indexOfStartConstructArgs);
        String constArgs = analyzerDescriptor.substring(
                           indexOfStartConstructArgs+1,indexOfEndConstructArgs);
        StringTokenizer constArgsTokenizer =
          new StringTokenizer(constArgs,"");
        // One slot per argument plus slot 0 for the version; two arguments give arrays of length
        // 3, filled from index 1.
        constArgClasses =
          new Class[constArgsTokenizer.countTokens()+1];
        constArgClasses[0] = Class.forName(messages[20]);
        constArgObjs = new Object[constArgsTokenizer.countTokens()+1];
        constArgObjs[0] = indexUtilities.getLuceneVersion();
        int constArgsIndex = 1;
        while (constArgsTokenizer.hasMoreElements())
        {
          // Uses the default whitespace delimiters, so a type name and its value are separated by
          // whitespace; a value containing whitespace yields more than two tokens and is rejected.
          StringTokenizer constArgsTokens =
            new StringTokenizer(constArgsTokenizer.nextToken());
          if (constArgsTokens.countTokens() == 2)
          {
            try
            {
              constArgClasses[constArgsIndex] =
                Class.forName(constArgsTokens.nextToken());
              constArgObjs[constArgsIndex] =
                constArgClasses[constArgsIndex]
                  .getConstructor(String.class)
                    .newInstance(constArgsTokens.nextToken());
              constArgsIndex++;
            }
            catch (ClassNotFoundException e)
            {
              // Rethrown so that the outer handler turns it into IndexSchemaException.
              throw e;
            }
          }
          else
          {
            log.fatal(messages[23]+
                analyzerDescriptor+"");
            throw new IndexSchemaException(messages[29] +
                analyzerDescriptor+"");
          }
        }
      }
      classToCreate = Class.forName(className);
      log.info(messages[34] + className);
      // An exact, case-sensitive class name match picks the construction path; any other class
      // uses the argument arrays built above.
      if (className.compareTo(messages[16]) == 0)
      {
        analyzer =
          (Analyzer)classToCreate.getConstructor().newInstance();
      }
      else if (className.compareTo(messages[21]) == 0)
      {
        Class[] constArgsCSA = new Class[1];
        constArgsCSA[0] = Class.forName(messages[30]);
        Object[] constArgObjsCSA = new Object[1];
        constArgObjsCSA[0] = indexUtilities.getLuceneVersion();
        analyzer = (Analyzer)classToCreate.getConstructor(
            constArgsCSA).newInstance(constArgObjsCSA);
      }
      else
      {
        analyzer = (Analyzer)classToCreate.getConstructor(
            constArgClasses).newInstance(constArgObjs);
      }
    } catch (ClassNotFoundException e) {
      log.fatal(messages[18], e);
      throw new IndexSchemaException(messages[19] + analyzerDescriptor + "");
    } catch (InstantiationException e) {
      log.fatal(messages[22], e);
      throw new IndexSchemaException(messages[28] + analyzerDescriptor + "");
    } catch (IllegalAccessException e) {
      log.fatal(messages[26], e);
      throw new IndexSchemaException(messages[35] + analyzerDescriptor + "");
    } catch (NoSuchMethodException e) {
      log.fatal(messages[33], e);
      throw new IndexSchemaException(messages[32] + analyzerDescriptor + "");
    } catch (InvocationTargetException e) {
      log.fatal(messages[24], e);
      throw new IndexSchemaException(messages[31] + analyzerDescriptor + "");
    }
    return analyzer;
  }

  private List<String> expandFieldNames(String fieldName)
  {
    List<String> fieldNames = new ArrayList<String>();
    // A wrapped name is split into several names, while an unwrapped name is kept as the only
    // entry.
    if (fieldName.startsWith("") && fieldName.endsWith(""))
    {
      String unwrappedName =
        fieldName.substring(1,fieldName.length()-1);
      StringTokenizer fieldListTokens =
        new StringTokenizer(unwrappedName,"");
      while (fieldListTokens.hasMoreTokens())
        fieldNames.add(fieldListTokens.nextToken());
    }
    else
    {
      fieldNames.add(fieldName);
    }
    return fieldNames;
  }

  /**
   * Replaces the map wholesale; later parsing adds into the map given here.
   */
  public void setFieldDescriptors(Map<String,FieldDescriptor> fieldDescriptors)
  {
    this.fieldDescriptors = fieldDescriptors;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
  
  @Override
  public String toString()
  {
    StringBuilder message = new StringBuilder();
    // Schema name first, then one descriptor per line in map iteration order.
    message.append(name).append(messages[15]).append("\n");
    for (FieldDescriptor descriptor : fieldDescriptors.values())
    {
      message.append(descriptor.toString()).append("\n");
    }
    return message.toString();
  }
  
  public boolean getDoesLocation() {
    return this.doesLocation;
  }

  public void setDoesLocation(boolean doesLocation) {
    this.doesLocation = doesLocation;
  }

  public IndexUtilities getIndexUtilities() {
    return indexUtilities;
  }

  public void setIndexUtilities(IndexUtilities indexUtilities) {
    this.indexUtilities = indexUtilities;
  }

  public String getFieldDescriptorsStr() {
    return fieldDescriptorsStr;
  }

  public void setFieldDescriptorsStr(String fieldDescriptorsStr)
    throws IndexSchemaException
  {
    // Only stores the text; parsing happens when initIt is called.
    this.fieldDescriptorsStr = fieldDescriptorsStr;
  }

  // Message table entries are stored XOR-encoded with a five-value rolling key.
  private static String decode(String encoded)
  {
    // Each character is XORed with a key chosen by its position mod 5, so index 7 uses the same
    // key as index 2; the result is interned.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 108;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 53;
          break;
        default:
          key = 124;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Decodes all 46 table entries once at class load, before any instance can read messages.
   */
  static
  {
    String[] messagesTemp = new String[46];
    for (int i = 0; i < messagesTemp.length; i++)
    {
      messagesTemp[i] = decode("");
    }
    messages = messagesTemp;
    log = LogFactory.getLog(
        IndexSchemaConfigurer.class);
  }
}

/*
 * Turns a textual index schema into a map of field descriptors keyed by field name. Passing the
 * text to the constructor parses it at once; otherwise it is stored with setFieldDescriptorsStr
 * and parsed when initIt runs. parseSchema cuts the text into entries, expands grouped names with
 * splitValues, and hands each name to registerField, which builds its descriptor through
 * parseFieldDescriptor. Option tokens set indexing, store and sort types, the sortable flag, a
 * reflectively built analyzer, or shadow fields; parseShadowField reuses parseFieldDescriptor and
 * copies the result through inheritShadowField. indexUtilities must be set before parsing any
 * analyzer option, because createAnalyzer reads its Lucene version.
 */
package com.esri.gw.index.config.portal;

import com.esri.gw.index.common.FieldIndexingType;
import com.esri.gw.index.common.FieldSortType;
import com.esri.gw.index.common.FieldStoreType;
import com.esri.gw.index.config.FieldDescriptor;
import com.esri.gw.index.config.IndexConfigurationException;
import com.esri.gw.index.config.ShadowFieldDescriptor;
import com.esri.gw.index.config.ShadowType;
import com.esri.gw.index.util.portal.IndexUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;

public class IndexSchemaConfigurer 
{
	/**
	 * Encoded string table.
	 */
	private static final String[] encodedStrings;
	
	/**
	 * Cache of the decoded strings.
	 */
	private static final String[] decodedStrings;
	
	/**
	 * Fills the 45-entry encoded table from two blobs. Each blob holds chunks; every chunk after
	 * the first is preceded by one char giving its length. Each char of a chunk is XORed with the
	 * blob's key combined with a mask that repeats every seven positions. When the first blob is
	 * used up, the loop switches to the second blob with its own first length and key. It stops
	 * once the second blob is exhausted. decodedStrings starts all null, so decodeString fills it
	 * on demand.
	 */
	static
	{
		// the string table is packed as length-prefixed chunks in two blobs
		String[] strings = new String[45];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 11;
		int position = -1;
		int key = 14;
		boolean lastBlob = false;
		while (true)
		{
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 91; break;
					case 1: mask = 30; break;
					case 2: mask = 75; break;
					case 3: mask = 83; break;
					case 4: mask = 11; break;
					case 5: mask = 62; break;
					default: mask = 34; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interned, so equal entries share one instance.
			strings[count++] = new String(chars).intern();
			
			// Moves past the chunk just read; the char found at the new position is the next
			// chunk's length.
			position += chunkLength;
			if (position < blobLength)
			{
				chunkLength = blob.charAt(position);
				continue;
			}
			// The second blob is the last one; once it is done, the table is complete.
			if (lastBlob)
			{
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '4';
			position = -1;
			key = 81;
			lastBlob = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[45];
	}
	
	private static final Log logger = LogFactory.getLog(IndexSchemaConfigurer.class);
	
	/**
	 * The name of the index schema configuration.
	 */
	private String name;
	
	/**
	 * Flag indicating that the index schema includes spatial fields.
	 */
	private boolean doesLocation = false;
	
	/**
	 * The name of the fields and their configuration.
	 */
	private String fieldDescriptorsStr;
	
	/**
	 * The name of the fields and their configuration.
	 */
	private Map<String, FieldDescriptor> fieldDescriptors;
	
	/**
	 * Index utilities.
	 */
	private IndexUtilities indexUtilities;

	/**
	 * Index schema default constructor.
	 */
	public IndexSchemaConfigurer()
	{
		// The map exists before any parsing, so registrations and lookups always have somewhere to
		// go.
		fieldDescriptors = new HashMap<String, FieldDescriptor>();
	}
	
	/**
	 * Index schema constructor with enclosing schema as parameter.
	 * @param indexSchemaStr The index schema string configuration.
	 * @throws IndexConfigurationException
	 */
	public IndexSchemaConfigurer(String indexSchemaStr) throws IndexConfigurationException 
    {
		fieldDescriptors = new HashMap<String, FieldDescriptor>();
		// Exceptions from parsing escape the constructor. No IndexUtilities can have been set yet,
		// so a schema that names an analyzer cannot be handled on this path.
		parseSchema(indexSchemaStr);
    }
	
	/**
	 * Index schema late initiation.
	 * @throws IndexConfigurationException
	 */
	public void initIt() throws IndexConfigurationException
	{
		// fieldDescriptorsStr must already be set. Entries are added to the existing map, so a
		// second call re-registers the same names over their earlier descriptors.
		parseSchema(fieldDescriptorsStr);
	}
	
	/**
	 * Get the configuration for field.
	 * @param fieldName The field name.
	 * @return The field configuration.
	 */
	public FieldDescriptor getFieldDescriptor(String fieldName)
	{
		// Reads through the getter, so a map installed with setFieldDescriptors is honoured.
		// Returns null for an unknown name.
		FieldDescriptor fieldDescriptor = getFieldDescriptors().get(fieldName);
		
		return fieldDescriptor;
	}
	
	/**
	 * Get the descriptor of a shadow field. The last matching shadow field wins.
	 * @param shadowFieldName The target field name.
	 * @return The shadow field descriptor.
	 */
	public ShadowFieldDescriptor getShadowFieldDescriptor(String shadowFieldName)
	{
		// Stays null when no shadow field of any registered field has the requested name.
		ShadowFieldDescriptor result = null;
		
		// Every field and every shadow field is scanned with no early exit, so the last match
		// wins. With a HashMap, "last" follows hash iteration order, not the order the schema was
		// written in.
		for(FieldDescriptor fD: this.fieldDescriptors.values())
		{
			if (fD.hasShadowFields())
			{
				for(ShadowFieldDescriptor sfD: fD.getShadowFields())
				{
					if (sfD.getFieldName().equals(shadowFieldName))
					{
						result = sfD;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @return The configuration of fields.
	 */
	public Map<String, FieldDescriptor> getFieldDescriptors()
	{
		return fieldDescriptors;
	}
	
	/**
	 * Parse the index schema string.
	 * @param text Index schema string.
	 * @throws IndexConfigurationException
	 */
	private void parseSchema(String text) throws IndexConfigurationException
	{
		// Each top-level token is one field entry. Each entry is tokenized again to get a name
		// part and a configuration part.
		StringTokenizer schemaToks = new StringTokenizer(text, "");

		while(schemaToks.hasMoreElements())
		{
			StringTokenizer fieldToks = new StringTokenizer(
					schemaToks.nextToken(), "");
			// An entry that does not split into exactly two parts is logged and skipped; it does
			// not abort the parse.
			if (fieldToks.countTokens() == 2)
			{
				String fieldName = fieldToks.nextToken();
				String fieldValue = fieldToks.nextToken();
				
				logger.info(decodeString(3757, -9566) + fieldName + decodeString(3742, -11676) + fieldValue);

				// A grouped name yields several names that share one configuration. An empty group
				// is reported together with the whole schema text.
				List<String> fieldNames = splitValues(fieldName);
				if (fieldNames.isEmpty())
				{
					throw new IndexConfigurationException(decodeString(3767, -8057) + text);
				}
				else
				{
					// Each name is parsed on its own, so every name gets its own descriptor and
					// its own shadow fields.
					for(String _fieldName : fieldNames)
					{
						registerField(_fieldName, fieldValue);
					}
				}
			}
			else
			{
				logger.warn(decodeString(3738, -28402) + text);
			}
		}
	}
	
	/**
	 * Configure an index field descriptor.
	 * @param fieldName The name of the field.
	 * @param fieldConfig The configuration of the field.
	 * @throws IndexConfigurationException
	 */
	private void registerField(String fieldName, String fieldConfig) throws IndexConfigurationException
	{
		logger.info(decodeString(3773, -14561) + fieldName + decodeString(3762, -20764) + fieldConfig);

		// The field delimiter separates the options within one field's configuration.
		FieldDescriptor fD = parseFieldDescriptor(fieldName, fieldConfig, "");
		logger.info(decodeString(3765, 15572) + fD.toString());

		// Keyed by the descriptor's name, which is the fieldName passed in. put replaces any
		// earlier descriptor for that name in full, so a later entry for the same field wins.
		getFieldDescriptors().put(fD.getFieldName(), fD);
	}
	
	/**
	 * Parse the index schema for field configuration.
	 * @param fieldName The name of the field.
	 * @param fieldConfig The configuration of the field.
	 * @param fieldDelim The field delimiter.
	 * @return The field descriptor bean.
	 * @throws IndexConfigurationException
	 */
	private FieldDescriptor parseFieldDescriptor(String fieldName, String fieldConfig, String fieldDelim) throws IndexConfigurationException
    {
		// Options are applied in order, and a later token overrides an earlier one of the same
		// kind.
		FieldDescriptor fD = new FieldDescriptor(fieldName);
		
		StringTokenizer toks = new StringTokenizer(fieldConfig, fieldDelim);
		while (toks.hasMoreElements()) {
			String tok = toks.nextToken();

        	try
        	{
				// All three enum parsers run on every token before any test. The order of the
				// checks below decides precedence: a token accepted by several parsers only sets
				// the indexing type.
				FieldIndexingType indexingType = FieldIndexingType.fromString(tok);
				FieldStoreType storeType = FieldStoreType.fromString(tok);
				FieldSortType sortType = FieldSortType.fromString(tok);

				// indexing type
				if (indexingType != null)
				{
					fD.setIndexingType(indexingType);
					continue;
				}
				
				// store type
				if (storeType != null)
				{
					fD.setStoreType(storeType);
					continue;
				}
				
				// sort type
				if (sortType != null)
				{
					fD.setSortType(sortType);
					continue;
				}
				// a sortable token sets the flag.
				if ( tok.toLowerCase().startsWith(decodeString(3745, 3143)) ) {
					// set sortable
					fD.setSortable(true);
					// sort type may be embedded in the token
					if ( tok.indexOf("") > 0 ) {
						// Whatever fromString returns for the text after the separator replaces
						// the earlier sort type, null included.
						fD.setSortType(FieldSortType.fromString(tok.substring(tok.indexOf("")+1)));
					}
					continue;
				}

				// any other token must be a name/value pair
				StringTokenizer nvpToks = new StringTokenizer(tok, "");
				// Any token not caught above must split into exactly a name and a value. Anything
				// else throws, which aborts this field and the rest of the schema.
				if (nvpToks.countTokens() == 2)
				{
					String name = nvpToks.nextToken();
					String value = nvpToks.nextToken();
					
					// Names matching neither the analyzer option nor the shadow option are ignored
					// without a warning.
					if (name.compareToIgnoreCase(decodeString(3746, -8703)) == 0)
					{
						try
						{
							// If the analyzer cannot be built, only a warning is logged, and the
							// field is registered without this analyzer.
							Analyzer fieldAnalyzer = createAnalyzer(value);
							fD.setAnalyzer(fieldAnalyzer);
						}
						catch(IndexConfigurationException ex)
						{
							// The cause part prints "null" when the exception has no cause. That
							// is the case for every exception createAnalyzer throws, because each
							// one is built from a message alone.
							logger.warn(decodeString(3729, 7734) + tok + decodeString(3741, -1225) + value 
									+ decodeString(3764, -12215) 
									+ ex.getMessage() + decodeString(3751, -784) 
									+ (ex.getCause() == null ? null : ex.getCause().getMessage()));
						}
						
					}
					else if (name.compareToIgnoreCase(decodeString(3763, 19242)) == 0)
					{
						// The whole shadow list must be wrapped in its enclosing markers, and so
						// must each item inside it. The first and last characters are stripped at
						// each level. An unwrapped list or item throws.
						if ((value.startsWith("")) && (value.endsWith("")))
						{
							String shadowFieldValue = value.substring(1, value.length() - 1);
							StringTokenizer sFieldToks = new StringTokenizer(shadowFieldValue, 
									"");
							
							while(sFieldToks.hasMoreTokens())
							{
								String sfTokenW = sFieldToks.nextToken();
								if ((sfTokenW.startsWith("")) && (sfTokenW.endsWith("")))
								{
									String sfToken = sfTokenW.substring(1, sfTokenW.length() - 1);
									// Each item becomes a shadow field whose parent is the
									// descriptor being built. The shadow's options use the same
									// option syntax as a main field.
									ShadowFieldDescriptor sfD = parseShadowField(fD, sfToken, "");
									fD.addShadowField(sfD);
								}
								else
								{
									throw new IndexConfigurationException(decodeString(3736, -18068) + sfTokenW);
								}
							}
						}
						else
						{
							throw new IndexConfigurationException(decodeString(3761, -11563) + tok);
						}
					}
				}
				else
				{
					throw new IndexConfigurationException(decodeString(3730, -21485) + tok);
				}
			}
        	catch(IndexConfigurationException ex)
        	{
        		throw ex;
            }
        }
		
		// Settings not named in the configuration keep whatever defaults FieldDescriptor gives
		// them.
		return fD;
    }

	/**
	 * Parse a shadow field definition.
	 * @param fD The main field descriptor.
	 * @param text The shadow field definition.
	 * @param delim The delimiter of the definition parts.
	 * @return The shadow field descriptor.
	 * @throws IndexConfigurationException
	 */
	private ShadowFieldDescriptor parseShadowField(FieldDescriptor fD, String text, String delim) throws IndexConfigurationException
	{
		// A shadow definition must contain a name part and a type part. Each part is cut out from
		// its marker up to the next delimiter and removed from the text. Whatever remains is
		// parsed as ordinary field options.
		ShadowFieldDescriptor result = null;
		String fieldName = null;
		ShadowType type = null;
		FieldDescriptor auxFD = null;
		
		String _text = text.replace("", "");
		
		String fieldNameToken = null;
		String fieldNameValue = null;
		String fieldConfig = null;
		String fieldTypeToken = null;
		String fieldTypeValue = null;
		
		// shadow field name part
		int posName = _text.indexOf(decodeString(3747, -9147));
		if (posName >= 0)
		{
			// The name part ends at the first delimiter after its marker, so a delimiter must
			// follow the name part.
			fieldNameToken = _text.substring(posName, _text.indexOf(delim, posName));
			// Removing the name part leaves only the type part and the options. replace removes
			// every occurrence of that text, not just the first.
			fieldConfig = _text.replace(fieldNameToken, "");

			StringTokenizer fTokTypeToks = new StringTokenizer(fieldNameToken, "");
			if (fTokTypeToks.countTokens() == 2)
			{
				fieldNameValue = fTokTypeToks.nextToken();
				// The first token is the key, which is overwritten by the second, the value.
				fieldNameValue = fTokTypeToks.nextToken();
				
				fieldName = fieldNameValue;
			}
			else
			{
				throw new IndexConfigurationException(decodeString(3737, -28801) + fieldNameToken);
			}
		}
		else
		{
			// A definition without the name marker cannot produce a shadow field.
			throw new IndexConfigurationException(decodeString(3734, -5217) + _text);
		}

		// shadow field type part
		int posType = fieldConfig.indexOf(decodeString(3770, 23953));
		if (posType >= 0)
		{
			// Same cut-out as the name part: the type part ends at the next delimiter, and the
			// rest stays as options.
			fieldTypeToken = fieldConfig.substring(posType, fieldConfig.indexOf(delim, posType));
			fieldConfig = fieldConfig.replace(fieldTypeToken, "");

			StringTokenizer fTokTypeToks = new StringTokenizer(fieldTypeToken, "");
			if (fTokTypeToks.countTokens() == 2)
			{
				fieldTypeValue = fTokTypeToks.nextToken();
				fieldTypeValue = fTokTypeToks.nextToken();
				
				// An unknown type value gives null here and is rejected just below.
				type = ShadowType.fromString(fieldTypeValue);
				if (type == null)
				{
					throw new IndexConfigurationException(decodeString(3743, -1334) + fieldTypeToken);
				}
			}
			else
			{
				throw new IndexConfigurationException(decodeString(3748, -3895) + fieldTypeToken);
			}
		}
		else
		{
			throw new IndexConfigurationException(decodeString(3771, -16745) + fieldConfig);
		}

		// The leftover options are parsed into a temporary descriptor. Its name comes from the
		// string table, and it is never registered in the map.
		auxFD = parseFieldDescriptor(decodeString(3754, -17746), fieldConfig, delim);
		result = inheritShadowField(auxFD, fD, fieldName);
		// The type is set after copying, because inheritShadowField does not carry it.
		result.setType(type);
		
		return result;
	}
	
	/**
	 * Create a shadow field that takes its configuration from the parsed shadow descriptor.
	 * @param shadowFD The parsed shadow field configuration.
	 * @param fD The main field descriptor.
	 * @param shadowFieldName The shadow field name.
	 * @return The shadow field descriptor.
	 * @throws IndexConfigurationException
	 */
	private ShadowFieldDescriptor inheritShadowField(FieldDescriptor shadowFD, FieldDescriptor fD, String shadowFieldName) throws IndexConfigurationException
	{
		// Copies analyzer, indexing type, sort type, sortable flag and store type from the parsed
		// options onto a new shadow tied to the parent. The parent's own settings are not merged
		// in here.
		ShadowFieldDescriptor result = new ShadowFieldDescriptor(fD, shadowFieldName);
		result.setAnalyzer(shadowFD.getAnalyzer());
		result.setIndexingType(shadowFD.getIndexingType());
		result.setSortType(shadowFD.getSortType());
		result.setSortable(shadowFD.isSortable());
		result.setStoreType(shadowFD.getStoreType());
		
		return result;
	}
	
	/**
	 * Create an analyzer by reflection from its configuration value.
	 * @param value The analyzer class name, optionally with constructor parameters.
	 * @return The analyzer.
     * @throws IndexConfigurationException 
	 */
	private Analyzer createAnalyzer(String value) throws IndexConfigurationException
    {
		// The value is either a bare class name, or a class name followed by an argument list that
		// must close on the last character. Every constructor the general case looks up takes the
		// Lucene version as its first argument.
		Analyzer result = null;
		Class<?>[] initParams = null;
		Object[] params = null;
		
		try 
		{
			String _className = null;
			String _params = null;

			int posA = value.indexOf("");
			int posB = value.indexOf("");
			
			if (posA == -1)
			{
				// For a bare name, the constructor searched for takes a single argument whose
				// class name comes from the string table; it is given indexUtilities' Lucene
				// version.
				_className = value;
				initParams = new Class[] {
						Class.forName(decodeString(3758, -20903)),
				};
				params = new Object[] {
						indexUtilities.getLuceneVersion(),
				};
			}
			else if (posB == value.length() - 1)
			{
				_className = value.substring(0, posA);
				_params = value.substring(posA + 1, posB);
				
				StringTokenizer strToks = new StringTokenizer(_params, "");
				// Arrays get one extra slot, index 0, for the Lucene version. For example, two
				// listed arguments give arrays of length 3.
				initParams = new Class[strToks.countTokens() + 1];
				initParams[0] = Class.forName(decodeString(3750, 2335));
				params = new Object[strToks.countTokens() + 1];
				params[0] = indexUtilities.getLuceneVersion();
				
				int i = 1;
				while(strToks.hasMoreElements())
				{
					// Each argument splits on StringTokenizer's default whitespace into a class
					// name and a literal. The literal is passed to that class's String
					// constructor. For example, "java.lang.Integer 5" adds Integer.class and an
					// Integer holding 5.
					StringTokenizer typeValueToks = new StringTokenizer(strToks.nextToken());
					if (typeValueToks.countTokens() == 2)
					{
						Class<?> initClass = Class.forName(typeValueToks.nextToken());
						initParams[i] = initClass;
						// Failures while building an argument, such as an unknown class or a
						// missing String constructor, fall through to the catch blocks below.
						params[i] = initClass.getConstructor(String.class).newInstance(
								typeValueToks.nextToken());
						i++;
					}
					else
					{
						logger.fatal(decodeString(3749, -7865) + value + "");
						throw new IndexConfigurationException(decodeString(3772, -28194) + value + "");
					}
				}
			}
			else
			{
				logger.fatal(decodeString(3775, -21482) + value + "");
				throw new IndexConfigurationException(decodeString(3768, 13186) + value + "");
			}
		
			// The analyzer class is loaded only after the arguments have been parsed. Two class
			// names from the string table skip the general signature: one uses a no-argument
			// constructor, the other takes only the version and ignores any listed arguments.
			Class<?> analyzerClass = Class.forName(_className);
			logger.info(decodeString(3744, 28628) + _className);
			
			if(_className.compareTo(decodeString(3755, 29077)) == 0)
			{
				result = (Analyzer)analyzerClass.getConstructor().newInstance();
			}
			else if(_className.compareTo(decodeString(3769, -30552)) == 0)
			{
				Class<?>[] initParamsWrapper = new Class[] {
						Class.forName(decodeString(3750, 2335)),
				};
				Object[] paramsWrapper = new Object[] {
						indexUtilities.getLuceneVersion(),
				};
				
				result = (Analyzer)analyzerClass.getConstructor(initParamsWrapper).newInstance(paramsWrapper);
			}
			else
			{
				// getConstructor needs the exact parameter classes, so a constructor taking int
				// does not match Integer.class. A loaded class that is not an Analyzer fails the
				// cast with a ClassCastException, which none of the catches below handle.
				result = (Analyzer)analyzerClass.getConstructor(initParams).newInstance(params);
			}
		}
		catch (ClassNotFoundException e)
		{
			// Each reflection failure is logged as fatal together with its exception. It is then
			// rethrown carrying only a message and the value; the original exception is not
			// attached as a cause.
			logger.fatal(decodeString(3760, -29094), e);
			throw new IndexConfigurationException(decodeString(3756, -1931) + value + "");
		}
		catch (InstantiationException e)
		{
			logger.fatal(decodeString(3731, 15901), e);
			throw new IndexConfigurationException(decodeString(3753, 139) + value + "");
		}
		catch (IllegalAccessException e)
		{
			logger.fatal(decodeString(3766, 13461), e);
			throw new IndexConfigurationException(decodeString(3739, 7375) + value + "");
		}
		catch (NoSuchMethodException e)
		{
			logger.fatal(decodeString(3740, 15944), e);
			throw new IndexConfigurationException(decodeString(3728, 2398) + value + "");
		}
		catch (InvocationTargetException e)
		{
			logger.fatal(decodeString(3774, -14780), e);
			throw new IndexConfigurationException(decodeString(3752, -30943) + value + "");
		}
		
	    return result;
    }
	
	/**
	 * Splits distributing field grouping into composing names
	 * @param nameAsKey The field name or group of field names.
	 * @return The field names.
	 */
	private List<String> splitValues(String nameAsKey) 
	{
		// A name wrapped in the group markers is split into its member names; any other name
		// becomes a one-element list. A group with no members gives an empty list, which
		// parseSchema rejects.
		List<String> result = new ArrayList<String>();
		
		if (nameAsKey.startsWith("") && nameAsKey.endsWith(""))
		{
			String nameAsKeyTmp = nameAsKey.substring(1, nameAsKey.length() - 1);
			StringTokenizer tokens = new StringTokenizer(
					nameAsKeyTmp, "");
			
			while(tokens.hasMoreTokens())
			{
				result.add(tokens.nextToken());
			}
			
			return result;
		}
		else
		{
			result.add(nameAsKey);
		}
		
		return result;
	}

	/**
	 * Set the field descriptors.
	 * 
	 * @param fieldDescriptors
	 */
	public void setFieldDescriptors(Map<String, FieldDescriptor> fieldDescriptors) 
	{
		// Later registrations and lookups use this map directly, so it must not be null and must
		// accept writes.
		this.fieldDescriptors = fieldDescriptors;
	}


	/**
	 * @return The name of the schema.
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * Set the name of the schema
	 * @param name
	 */
	public void setName(String name) 
	{
		this.name = name;
	}


	@Override
	public String toString()
    {
		StringBuilder strBuff = new StringBuilder();
		
		// The schema name comes first, then each descriptor on its own line, in the map's
		// iteration order.
		strBuff.append(name).append(decodeString(3759, -10767)).append("\n");

		for(FieldDescriptor fD: fieldDescriptors.values())
		{
			strBuff.append(fD.toString()).append("\n");
		}
		
	    return strBuff.toString();
    }

	/**
	 * @return the doesLocation
	 */
	public boolean getDoesLocation() 
	{
		// Nothing in this class reads the flag except this getter.
		return doesLocation;
	}

	/**
	 * @param doesLocation the doesLocation to set
	 */
	public void setDoesLocation(boolean doesLocation) 
	{
		this.doesLocation = doesLocation;
	}

	/**
	 * @return The index utilities.
	 */
	public IndexUtilities getIndexUtilities() 
	{
		return indexUtilities;
	}

	/**
	 * @param indexUtilities The index utilities.
	 */
	public void setIndexUtilities(IndexUtilities indexUtilities) 
	{
		this.indexUtilities = indexUtilities;
	}

	/**
	 * @return The field descriptors string.
	 */
	public String getFieldDescriptorsStr() 
	{
		return fieldDescriptorsStr;
	}

	/**
	 * @param fieldDescriptorsStr The field descriptors string.
	 * @throws IndexConfigurationException 
	 */
	public void setFieldDescriptorsStr(String fieldDescriptorsStr) throws IndexConfigurationException 
	{
		// Only stores the text. Parsing waits for initIt, so nothing in this body throws the
		// declared exception.
		this.fieldDescriptorsStr = fieldDescriptorsStr;
	}

	/**
	 * Decode an entry of the string table; decoded values are cached.
	 * @param id The encoded entry id.
	 * @param seed The decoding seed.
	 * @return The decoded string.
	 */
	private static String decodeString(int id, int seed)
	{
		// The id is XORed with 0xeba to pick a slot. For example, id 3770 gives slot 0, and id
		// 3775 gives slot 5. Each slot is decoded once and then served from the cache.
		int slot = (id ^ 0xeba) & 0xffff;
		if (decodedStrings[slot] == null)
		{
			char[] chars = encodedStrings[slot].toCharArray();
			int base;
			// The low byte of the first encoded char selects a base from this fixed table. Values
			// with no case of their own fall to the default.
			switch (chars[0] & 0xff)
			{
				case 0: base = 212; break;
				case 1: base = 67; break;
				case 2: base = 97; break;
				case 3: base = 146; break;
				case 4: base = 184; break;
				case 5: base = 103; break;
				case 6: base = 211; break;
				case 7: base = 30; break;
				case 8: base = 147; break;
				case 9: base = 206; break;
				case 10: base = 164; break;
				case 11: base = 14; break;
				case 12: base = 48; break;
				case 13: base = 73; break;
				case 14: base = 216; break;
				case 15: base = 148; break;
				case 16: base = 242; break;
				case 17: base = 210; break;
				case 18: base = 169; break;
				case 19: base = 61; break;
				case 20: base = 237; break;
				case 21: base = 27; break;
				case 22: base = 121; break;
				case 23: base = 189; break;
				case 24: base = 204; break;
				case 25: base = 175; break;
				case 26: base = 58; break;
				case 27: base = 194; break;
				case 28: base = 50; break;
				case 29: base = 185; break;
				case 30: base = 134; break;
				case 31: base = 215; break;
				case 32: base = 173; break;
				case 33: base = 25; break;
				case 34: base = 71; break;
				case 35: base = 43; break;
				case 36: base = 182; break;
				case 37: base = 51; break;
				case 38: base = 253; break;
				case 39: base = 53; break;
				case 40: base = 186; break;
				case 41: base = 22; break;
				case 42: base = 54; break;
				case 43: base = 135; break;
				case 44: base = 81; break;
				case 45: base = 132; break;
				case 46: base = 133; break;
				case 47: base = 41; break;
				case 48: base = 176; break;
				case 49: base = 230; break;
				case 50: base = 55; break;
				case 51: base = 57; break;
				case 52: base = 98; break;
				case 53: base = 6; break;
				case 54: base = 229; break;
				case 55: base = 13; break;
				case 56: base = 140; break;
				case 57: base = 26; break;
				case 58: base = 9; break;
				case 59: base = 238; break;
				case 60: base = 249; break;
				case 61: base = 36; break;
				case 62: base = 143; break;
				case 63: base = 20; break;
				case 64: base = 187; break;
				case 65: base = 163; break;
				case 66: base = 191; break;
				case 67: base = 88; break;
				case 68: base = 76; break;
				case 69: base = 70; break;
				case 70: base = 203; break;
				case 71: base = 116; break;
				case 72: base = 149; break;
				case 73: base = 86; break;
				case 74: base = 93; break;
				case 75: base = 218; break;
				case 76: base = 156; break;
				case 77: base = 136; break;
				case 78: base = 89; break;
				case 79: base = 231; break;
				case 80: base = 110; break;
				case 81: base = 114; break;
				case 82: base = 42; break;
				case 83: base = 192; break;
				case 84: base = 92; break;
				case 85: base = 131; break;
				case 86: base = 234; break;
				case 87: base = 197; break;
				case 88: base = 35; break;
				case 89: base = 4; break;
				case 90: base = 240; break;
				case 91: base = 247; break;
				case 92: base = 10; break;
				case 93: base = 123; break;
				case 94: base = 172; break;
				case 95: base = 153; break;
				case 96: base = 65; break;
				case 97: base = 183; break;
				case 98: base = 104; break;
				case 99: base = 106; break;
				case 100: base = 78; break;
				case 101: base = 59; break;
				case 102: base = 144; break;
				case 103: base = 160; break;
				case 104: base = 145; break;
				case 105: base = 8; break;
				case 106: base = 0; break;
				case 107: base = 239; break;
				case 108: base = 72; break;
				case 109: base = 159; break;
				case 110: base = 152; break;
				case 111: base = 33; break;
				case 112: base = 56; break;
				case 113: base = 46; break;
				case 114: base = 125; break;
				case 115: base = 219; break;
				case 116: base = 155; break;
				case 117: base = 75; break;
				case 118: base = 66; break;
				case 119: base = 243; break;
				case 120: base = 141; break;
				case 121: base = 69; break;
				case 122: base = 29; break;
				case 123: base = 62; break;
				case 124: base = 224; break;
				case 125: base = 7; break;
				case 126: base = 63; break;
				case 127: base = 37; break;
				case 128: base = 31; break;
				case 129: base = 190; break;
				case 130: base = 168; break;
				case 131: base = 118; break;
				case 132: base = 221; break;
				case 133: base = 5; break;
				case 134: base = 82; break;
				case 135: base = 102; break;
				case 136: base = 126; break;
				case 137: base = 227; break;
				case 138: base = 24; break;
				case 139: base = 3; break;
				case 140: base = 245; break;
				case 141: base = 77; break;
				case 142: base = 68; break;
				case 143: base = 18; break;
				case 144: base = 150; break;
				case 145: base = 44; break;
				case 146: base = 74; break;
				case 147: base = 87; break;
				case 148: base = 21; break;
				case 149: base = 198; break;
				case 150: base = 109; break;
				case 151: base = 111; break;
				case 152: base = 119; break;
				case 153: base = 12; break;
				case 154: base = 161; break;
				case 155: base = 181; break;
				case 156: base = 226; break;
				case 157: base = 251; break;
				case 158: base = 32; break;
				case 159: base = 99; break;
				case 160: base = 207; break;
				case 161: base = 80; break;
				case 162: base = 90; break;
				case 163: base = 112; break;
				case 164: base = 180; break;
				case 165: base = 157; break;
				case 166: base = 60; break;
				case 167: base = 248; break;
				case 168: base = 167; break;
				case 169: base = 105; break;
				case 170: base = 128; break;
				case 171: base = 115; break;
				case 172: base = 129; break;
				case 173: base = 107; break;
				case 174: base = 96; break;
				case 175: base = 255; break;
				case 176: base = 193; break;
				case 177: base = 201; break;
				case 178: base = 127; break;
				case 179: base = 2; break;
				case 180: base = 225; break;
				case 181: base = 15; break;
				case 182: base = 254; break;
				case 183: base = 162; break;
				case 184: base = 208; break;
				case 185: base = 39; break;
				case 186: base = 220; break;
				case 187: base = 137; break;
				case 188: base = 138; break;
				case 189: base = 122; break;
				case 190: base = 28; break;
				case 191: base = 40; break;
				case 192: base = 17; break;
				case 193: base = 120; break;
				case 194: base = 100; break;
				case 195: base = 205; break;
				case 196: base = 23; break;
				case 197: base = 235; break;
				case 198: base = 91; break;
				case 199: base = 130; break;
				case 200: base = 84; break;
				case 201: base = 101; break;
				case 202: base = 1; break;
				case 203: base = 11; break;
				case 204: base = 34; break;
				case 205: base = 177; break;
				case 206: base = 178; break;
				case 207: base = 171; break;
				case 208: base = 188; break;
				case 209: base = 49; break;
				case 210: base = 52; break;
				case 211: base = 85; break;
				case 212: base = 196; break;
				case 213: base = 38; break;
				case 214: base = 244; break;
				case 215: base = 200; break;
				case 216: base = 117; break;
				case 217: base = 64; break;
				case 218: base = 232; break;
				case 219: base = 252; break;
				case 220: base = 233; break;
				case 221: base = 241; break;
				case 222: base = 113; break;
				case 223: base = 151; break;
				case 224: base = 170; break;
				case 225: base = 174; break;
				case 226: base = 217; break;
				case 227: base = 165; break;
				case 228: base = 214; break;
				case 229: base = 199; break;
				case 230: base = 154; break;
				case 231: base = 223; break;
				case 232: base = 250; break;
				case 233: base = 79; break;
				case 234: base = 95; break;
				case 235: base = 94; break;
				case 236: base = 166; break;
				case 237: base = 246; break;
				case 238: base = 45; break;
				case 239: base = 158; break;
				case 240: base = 124; break;
				case 241: base = 16; break;
				case 242: base = 108; break;
				case 243: base = 213; break;
				case 244: base = 222; break;
				case 245: base = 209; break;
				case 246: base = 202; break;
				case 247: base = 228; break;
				case 248: base = 47; break;
				case 249: base = 195; break;
				case 250: base = 19; break;
				case 251: base = 139; break;
				case 252: base = 236; break;
				case 253: base = 179; break;
				case 254: base = 142; break;
				default: base = 83; break;
			}
			// Two running keys are made: one from the seed's low byte, one from its second byte,
			// each minus the base and wrapped into 0–255. For example, a low byte of 16 with a
			// base of 30 gives 16 − 30 + 256 = 242.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0)
			{
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0)
			{
				oddKey += 256;
			}
			for (int index = 0; index < chars.length; index++)
			{
				char c = chars[index];
				// Even positions use one key and odd positions the other, so the two interleaved
				// sequences evolve independently.
				if (index % 2 == 0)
				{
					chars[index] = (char) (c ^ evenKey);
					// The key is rotated right by 3 within 8 bits, then mixed with the char just
					// decoded. For example, a key of 1 rotates to 32. Each char therefore depends
					// on the earlier chars of the same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
				}
				else
				{
					chars[index] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
				}
			}
			// Interned and cached, so later calls for the same id return the identical instance
			// without decoding again.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}

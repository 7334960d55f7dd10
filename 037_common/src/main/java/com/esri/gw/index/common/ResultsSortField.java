package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Describes one sort key. Every constructor ends in the four-argument one, so the defaults are
 * type STRING, locale null and reverse false unless given.
 */
@XmlRootElement(name="ResultsSortField")
public class ResultsSortField implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String field;
	
	private ResultsSortFieldType type = ResultsSortFieldType.STRING;
	
	private Locale locale;
	
	private boolean reverse = false;
	
	/**
	 * No-argument constructor for JAXB; field and locale stay null, type STRING and reverse false.
	 */
	private ResultsSortField()
	{
		
	}
	
	  public ResultsSortField(String field)
	  {
		  // Ascending order (reverse false) with type STRING.
		  this(field, false);
	  }	  
	  
	  /**
	   * Creates a sort by terms in the given field labeled with type
	   * {@link ResultsSortFieldType#STRING}.
	   * 
	   * @param field
	   *            Name of field to sort by.
	   * @param reverse
	   *            True if natural order should be reversed.
	   */
	  public ResultsSortField(String field, boolean reverse)
	  {
		  this(field, ResultsSortFieldType.STRING, reverse);
	  }	  
	  
	  /**
	   * Creates a sort by terms in the given field with the type of
	   * field values explicitly given.
	   * 
	   * @param field
	   *            Name of field to sort by. Can be <code>null</code> if <code>type</code> is
	   *            SCORE or DOC.
	   * @param type
	   *            ResultsSortFieldType describing the type of the field.
	   */
	  public ResultsSortField(String field, ResultsSortFieldType type)
	  {
		  this(field, type, false);
	  }	  
	  
	  /**
	   * Creates a sort, possibly in reverse, by terms in the given field with the type of
	   * field values explicitly given.
	   * 
	   * @param field
	   *            Name of field to sort by. Can be <code>null</code> if <code>type</code> is
	   *            SCORE or DOC.
	   * @param type
	   *            ResultsSortFieldType describing the type of the field.
	   * @param reverse
	   *            True if natural order should be reversed.
	   */
	  public ResultsSortField(String field, ResultsSortFieldType type, boolean reverse)
	  {
		  // Passes a null locale, so only the type decides how values compare.
		  this(field, null, type, reverse);
	  }	  
	  
	  /**
	   * Creates a sort by terms in the field with the type of Locale.
	   * 
	   * @param field
	   *            Name of field to sort by.
	   * @param locale
	   *            Locale of values in the field.
	   */
	  public ResultsSortField (String field, Locale locale)
	  {
	    this(field, locale, false);
	  }
	  
	  
	  /**
	   * Creates a sort, possibly in reverse, by terms in the field with the type of
	   * Locale.
	   * 
	   * @param field
	   *            Name of field to sort by.
	   * @param locale
	   *            Locale of values in the field.
	   * @param reverse
	   *            True if natural order should be reversed.
	   */
	  public ResultsSortField (String field, Locale locale, boolean reverse)
	  {
		  // Giving a locale always means type STRING.
		  this(field, locale, ResultsSortFieldType.STRING, reverse);
	  }
	  
	    
	  /** Creates a sort by the given field, locale, type and order. */
	  public ResultsSortField (String field, Locale locale, ResultsSortFieldType type, boolean reverse)
	  {
		  // Nothing is validated here: a null field or type is stored as given. There are no
		  // setters, so values set by these constructors stay fixed.
		  this.field = field;
		  this.type = type;
		  this.locale = locale;
		  this.reverse = reverse;
	  }	
	  
	/**
	 * Returns the name of the field. Could return <code>null</code> if the sort is by SCORE or DOC.
	 */
	public String getField()
	{
		return this.field;
	}
	
	public ResultsSortFieldType getType()
	{
		return this.type;
	}
	
	public Locale getLocale()
	{
		return this.locale;
	}
	
	/**
	 * Returns whether the sort should be reversed.
	 * 
	 * @return True if natural order should be reversed.
	 */
	public boolean isReverse()
	{
		return this.reverse;
	}
}

package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ResultsSort")
public class ResultsSort implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<ResultsSortField> fields = new ArrayList<ResultsSortField>();
	
	/**
	 * Public no-argument constructor, also usable by JAXB; starts with an empty field list.
	 */
	public ResultsSort()
	{
		
	}
	
	/**
	 * Appends to the current list, whereas every setSort overload replaces the whole list.
	 */
	public void addSortField(ResultsSortField sortField)
	{
		this.fields.add(sortField);
	}
	
	/**
	 * Sort by specified field using field type and not reversed
	 * 
	 * @param field
	 */
	public final void setSort(String field)
	{
		// Final, so subclasses cannot change it, but overriding setSort(String, boolean) still
		// changes what it does.
		setSort(field, false);
	}
	
	/**
	 * Sort by specified field.
	 * 
	 * @param field
	 *            field name.
	 * @param reverse
	 *            true if natural order should be reversed.
	 */
	public void setSort(String field, boolean reverse)
	{
		List<ResultsSortField> fieldList = new ArrayList<ResultsSortField>();
		fieldList.add(new ResultsSortField(field, reverse));
		this.setFields(fieldList);
	}
	
	/**
	 * Sort using the specified fields, each with type AUTO.
	 * 
	 * @param fieldNames
	 *            field names.
	 */
	public void setSort(String[] fieldNames)
	{
		List<ResultsSortField> fieldList = new ArrayList<ResultsSortField>();
		// Uses type AUTO, unlike setSort(String), which uses STRING; a null array throws
		// NullPointerException.
		for (int i = 0; i < fieldNames.length; i++)
		{
			fieldList.add(new ResultsSortField(fieldNames[i], ResultsSortFieldType.AUTO));
		}
		this.setFields(fieldList);
	}
	
	/**
	 * Sort using the specified field
	 * 
	 * @param field
	 *            field to sort using.
	 */
	public void setSort(ResultsSortField field)
	{
		this.setSort(new ResultsSortField[] { field });
	}

	/**
	 * Sort using the specified sort fields.
	 * 
	 * @param fields
	 *            array of sort fields.
	 */
	public void setSort(ResultsSortField[] fields)
	{
		List<ResultsSortField> fieldList = new ArrayList<ResultsSortField>();
		// A null or empty array leaves the sort with no fields.
		if (fields != null && fields.length > 0)
		{
			for (int i = 0; i < fields.length; i++)
			{
				fieldList.add(fields[i]);
			}
		}
		this.setFields(fieldList);
	}

	/**
	 * Returns the live list; changes made through it affect this sort.
	 */
	public List<ResultsSortField> getFields() {
		return fields;
	}

	public void setFields(List<ResultsSortField> fields) {
		this.fields = fields;
	}
} // class

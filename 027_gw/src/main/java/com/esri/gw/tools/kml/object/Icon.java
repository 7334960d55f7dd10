/*
 * Models an icon link that can be copied and compared by content, on top of the link fields
 * inherited from LinkNode. clone builds a new Icon on the same Utils and copies its link and
 * refresh settings. isEquals compares the two icons field by field and stops at the first
 * difference, so two icons with different ids can still count as equal.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.node.LinkNode;

public class Icon extends LinkNode
{ 	
	/**
	 * Held so that clone can pass the same Utils instance to the new Icon's constructor.
	 */
	private Utils utils = null;
	
	//=====================================================================================================

	public Icon(Utils u)
	{
		super(u);
		this.utils = u;
	}
	
	//=====================================================================================================

	@Override
	public Icon clone()
	{
		// The copy takes the id, target id, href, refresh and view settings from this icon, but x
		// and y are set to 0 and w and h to -1 rather than copied from this icon.
		final Icon i = new Icon(this.utils);
		
		i.setId(this.getId());
		i.setTargetId(this.getTargetId());
		i.setHref(this.getHref());
		i.setX(0);
		i.setY(0);
		i.setW(-1);
		i.setH(-1);
		i.setRefreshMode(this.getRefreshMode());
		i.setRefreshInterval(this.getRefreshInterval());
		i.setViewRefreshMode(this.getViewRefreshMode());
		i.setViewRefreshTime(this.getViewRefreshTime());
		i.setViewBoundScale(this.getViewBoundScale());
		i.setViewFormat(this.getViewFormat());
		i.setHttpQuery(this.getHttpQuery());
		
		return i;
	}
	
	//=====================================================================================================

	public boolean isEquals(Icon i) 
	{
		final String sThis = this.getHref();
		// A null argument throws NullPointerException here. For href, view format and HTTP query,
		// null matches only null, and non-null text is compared ignoring case, so "A.png" and
		// "a.PNG" match.
		final String sC = i.getHref();
		
		if ( sThis == null && sC != null )
			return false;
		
		if ( sThis != null && sC == null )
			return false;
		
		if ( sThis != null && sC != null && !sThis.equalsIgnoreCase(sC) )
			return false;

		// Position, size and refresh settings are compared with !=, so any difference in these
		// returns false.
		if ( this.getX() != i.getX() ) return false;
		if ( this.getY() != i.getY() ) return false;
		if ( this.getW() != i.getW() ) return false;
		if ( this.getH() != i.getH() ) return false;
		if ( this.getRefreshMode() != i.getRefreshMode() ) return false;
		if ( this.getRefreshInterval() != i.getRefreshInterval() ) return false;
		if ( this.getViewRefreshMode() != i.getViewRefreshMode() ) return false;
		if ( this.getViewRefreshTime() != i.getViewRefreshTime() ) return false;
		if ( this.getViewBoundScale() != i.getViewBoundScale() ) return false;
		
		final String sThisViewFormat = getViewFormat();
		final String sCViewFormat = i.getViewFormat();
		
		if ( sThisViewFormat == null && sCViewFormat != null )
			return false;
		
		if ( sThisViewFormat != null && sCViewFormat == null )
			return false;
		
		if ( sThisViewFormat != null && sCViewFormat != null && !sThisViewFormat.equalsIgnoreCase(sCViewFormat) )
			return false;

		final String sThisQuery = getHttpQuery();
		final String sCQuery = i.getHttpQuery();
		
		if ( sThisQuery == null && sCQuery != null )
			return false;
		
		if ( sThisQuery != null && sCQuery == null )
			return false;
		
		if ( sThisQuery != null && sCQuery != null && !sThisQuery.equalsIgnoreCase(sCQuery) )
			return false;

		// all good, so they must be equal, don't compare ids
		return true;		
	}
	 
	//=====================================================================================================

}

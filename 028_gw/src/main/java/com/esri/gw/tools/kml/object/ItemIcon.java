/*
 * Holds a KML item icon's mode states and href. The clone gets its own state list, and isEquals
 * compares the states in order and the hrefs ignoring case.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.ItemIconModeEnum;

import java.util.ArrayList;
import java.util.List;

public class ItemIcon implements Cloneable
{
	private List<ItemIconModeEnum> states = null;
	private String href = null;

	/**
	 * @return the states
	 */
	public List<ItemIconModeEnum> getStates() {
		return states;
	}

	/**
	 * @param states the states to set
	 */
	public void setStates(List<ItemIconModeEnum> states) {
		this.states = states;
	}

	public void addState(ItemIconModeEnum state) {
		// The list is created on the first add, so a new icon keeps null states until then.
		if (states == null) {
			states = new ArrayList<ItemIconModeEnum>();
		} // if

		states.add(state);
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * @param href the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public ItemIcon clone() 
	{
		ItemIcon result = new ItemIcon();

		// States are added one by one, so the clone gets its own list, separate from this icon's.
		List<ItemIconModeEnum> states = getStates();
		if (states != null) {
			for (ItemIconModeEnum state : states) {
				result.addState(state);
			} // for
		} // if

		result.setHref(getHref());

		return result;
	}

	public boolean isEquals(ItemIcon icon)
	{
		int i = 0;

		List<ItemIconModeEnum> tmpModes = getStates();
		List<ItemIconModeEnum> tmpModes2 = icon.getStates();

		// Goes on only when both state lists are null or both are non-null. If just one is null,
		// the icons are unequal.
		if (((tmpModes != null) && (tmpModes2 != null)) 
			|| (tmpModes == tmpModes2))
		{
			if ((tmpModes != null) && (tmpModes2 != null)) 
			{
				if (tmpModes.size() != tmpModes2.size()) {
					return false;
				} // if

				for (i = 0; i < tmpModes.size(); i++) {
					// Enum constants are compared by identity, position by position, so the order
					// must match too.
					if (tmpModes.get(i) != tmpModes2.get(i)) {
						return false;
					}
					
				} // for
			} // if

			String tmpHref = getHref();
			String tmpHref2 = icon.getHref();

			// Goes on only when both hrefs are null or both are non-null. If just one is null, the
			// method returns false.
			if (((tmpHref != null) || (tmpHref2 == null))
				&& ((tmpHref == null) || (tmpHref2 != null)))
			{
				if ((tmpHref != null) && (tmpHref2 != null)
					&& (!tmpHref.equalsIgnoreCase(tmpHref2))) {
					return false;
				} // if

				return true;
			} // if

			return false;
		} // if

		return false;
	}

}

/*
 * Collects list style settings from nested elements using the same open, delegate, harvest and
 * close event pattern as the other node classes, with background colour and item icon as the only
 * parsed children. Beyond parsing, clone copies a style, override layers the non-null fields of
 * another style onto this one, and isEquals compares two styles field by field with null-aware
 * checks.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ListItemTypeEnum;
import com.esri.gw.tools.kml.object.Color;
import com.esri.gw.tools.kml.object.ItemIcon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListStyleNode extends Node {
	public ListStyleNode(Utils utils) {
		this.utils = utils;
		setBodyStore(false);
	}

	/**
	 * Starts as a fresh Color, so getBgColor is non-null unless a null is set or copied in.
	 */
	private Color bgColor = new Color();
	private ListItemTypeEnum listItemType = ListItemTypeEnum.check;
	private ItemIcon itemIcon = null;

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public ListItemTypeEnum getListItemType() {
		return listItemType;
	}

	public void setListItemType(ListItemTypeEnum listItemType) {
		this.listItemType = listItemType;
	}

	public ItemIcon getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(ItemIcon itemIcon) {
		this.itemIcon = itemIcon;
	}

	/**
	 * Index 3 is this node's own element, index 0 its id attribute, and indices 2 and 1 select the
	 * colour and icon children.
	 */
	private final static String[] tags;
	static {
		// each entry is XOR-encoded with a five-value repeating key
		String[] encoded = { "", "", "", "" };
		int[] key = { 41, 86, 15, 104, 115 };
		String[] t = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			t[n] = new String(chars).intern();
		}
		tags = t;
	}

	@Override
	public void startElement(String name, Attributes attribute) throws SAXException {
		if(name.equalsIgnoreCase(tags[3]) && isTagClosed() && child == null) {
			String id = attribute.getValue(tags[0]); 
			setId(id != null ? id : utils.generateId());
			OpenTag();
			return;

		} 
		// Only two child kinds exist, so listItemType is never changed by parsing and stays at its
		// default unless set directly.
		if (child == null) {
			if (name.equalsIgnoreCase(tags[2])) {
				child = new BgColorNode(utils);
			} else if (name.equalsIgnoreCase(tags[1])){
				child = new ItemIconNode(utils);
			}
		}
		if (child != null) {
			child.startElement(name, attribute);
		}

	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
				if (child instanceof BgColorNode) {
					bgColor = ((BgColorNode) child).getBgColor();
				} else if (child instanceof ItemIconNode) {
					itemIcon = ((ItemIconNode) child).getItemIcon();
				} 
				child = null;
				return;
			} 
		}

		if (name.equalsIgnoreCase(tags[3]) && isTagOpen() && child == null) {
			CloseTag();
			return;
		} 
	}  

	@Override
	public ListStyleNode clone() {
		// The Color object is shared with the copy, while a present item icon is cloned so the two
		// styles do not share it.
		ListStyleNode newListStyle = new ListStyleNode(utils);
		newListStyle.setId(getId());
		newListStyle.setTargetId(getTargetId());
		newListStyle.setBgColor(getBgColor());
		newListStyle.setListItemType(getListItemType());
		if (getItemIcon() != null)
			newListStyle.setItemIcon(getItemIcon().clone());
		return newListStyle;
	}  

	/**
	 * Each non-null field of the argument replaces this node's field by reference; for example, an
	 * argument holding only an icon changes just the icon. A null argument changes nothing.
	 */
	public void override(ListStyleNode listStyle) {
		if (listStyle != null) {
			if (listStyle.bgColor != null ) { this.bgColor = listStyle.bgColor; }
			if (listStyle.listItemType != null) { this.listItemType = listStyle.listItemType;}
			if (listStyle.itemIcon != null ) { this.itemIcon = listStyle.itemIcon; }
		}
	}

	/**
	 * Both null counts as equal and one null as unequal; the enum is compared by identity. The
	 * argument must be non-null or the first getter call fails.
	 */
	public boolean isEquals(ListStyleNode listStyle) {
		Color c1 = getBgColor();
		Color c2 = listStyle.getBgColor();
		if ((c1 == null || c2 == null) ? c1 != c2 : !c1.isEquals(c2)) {
			return false;
		}  
		if (getListItemType() != listStyle.getListItemType()) {
			return false;
		} 
		ItemIcon i1 = getItemIcon();
		ItemIcon i2 = listStyle.getItemIcon();
		if ((i1 == null ||i2 == null) ? i1 != i2 : !i1.isEquals(i2)) {
			return false;
		}
		return true;
	}

}

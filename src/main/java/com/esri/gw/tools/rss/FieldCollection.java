/*
 * Turns the custom elements of a parsed feed into string fields and writes them as a fields array.
 * readFields walks the Atom entries, the top-level RSS items and each channel's items. For each
 * tag name it keeps the longest text length seen. printFieldCollection writes only what readFields
 * has collected, so it must run afterwards. The linked map keeps the order in which tags first
 * appear.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.util.json.JSONWriter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The attribute fields of a feed layer beside the fixed ones RssWriter prints: one string field for
 * each tag name of the custom (unknown) elements of the entries and items, with the length of its
 * longest text.
 */
public class FieldCollection {

	private final Map<String, Integer> fields = new LinkedHashMap<String, Integer>();

	public void readFields(RootNode root) {
		AtomNode atom = root.getAtom();
		if (atom != null && atom.getEntries() != null) {
			for (EntryNode entry : atom.getEntries()) {
				readFields(entry.getCustomNodes());
			}
		}
		RssNode rss = root.getRss();
		if (rss != null) {
			readItems(rss.getItems());
			if (rss.getChannels() != null) {
				for (ChannelNode channel : rss.getChannels()) {
					// Null channels in the list are skipped.
					if (channel != null) {
						readItems(channel.getItems());
					}
				}
			}
		}
	}

	private void readItems(List<ItemNode> items) {
		if (items != null) {
			for (ItemNode item : items) {
				readFields(item.getCustomNodes());
			}
		}
	}

	private void readFields(List<CustomNode> customNodes) {
		for (CustomNode customNode : customNodes) {
			Integer length = fields.get(customNode.getTagName());
			// The customNodes list must not be null. A tag with only empty text gets length 0.
			int textLength = customNode.text2.length();
			// Example: texts of length 5, 12 and 3 under one tag leave that field's length at 12.
			if (length == null || length < textLength) {
				fields.put(customNode.getTagName(), textLength);
			}
		}
	}

	public void printFieldCollection(JSONWriter jsonWriter) {
		jsonWriter.key("fields");
		jsonWriter.array();
		for (Map.Entry<String, Integer> field : fields.entrySet()) {
			jsonWriter.object();
			jsonWriter.key("name");
			jsonWriter.value(field.getKey());
			jsonWriter.key("alias");
			jsonWriter.value(field.getKey());
			jsonWriter.key("type");
			jsonWriter.value("esriFieldTypeString");
			jsonWriter.key("length");
			jsonWriter.value((long) field.getValue());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();
	}

	public void printAttribute(JSONWriter jsonWriter, String name, String value) {
		jsonWriter.key(name);
		jsonWriter.value(value);
	}
}

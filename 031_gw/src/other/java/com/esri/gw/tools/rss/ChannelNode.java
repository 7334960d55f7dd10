/*
 * Collects the channel-level fields of a feed and its list of item nodes from SAX events.
 * startElement handles three cases. When this node's own tag (tagNames[0]) arrives while the node
 * is closed and no child is active, it opens the node. When no child is active, it picks a child
 * node class by element name. It then forwards the start event to the active child. endElement
 * feeds the child until the child reports its tag closed, then copies that child's value into the
 * matching field or appends it to items, and clears child so the next sibling can be picked.
 * Events must arrive in document order.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChannelNode extends Node {

	String title;
	String language;
	String copyright;
	String publisher;
	String managingEditor;
	String webMaster;
	String pubDate;
	String lastBuildDate;
	String category;
	String generator;
	String docs;
	String cloud;
	String ttl;
	String image;
	String rating;
	String textInput;
	String skipHours;
	String skipDays;
	/**
	 * Stays null until the first addItem call unless setItems supplies a list.
	 */
	List<ItemNode> items;

	/**
	 * Index 0 is this node's own tag; each other index is paired with one child node class in
	 * startElement.
	 */
	private static final String tagNames[] = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode("")
	};

	// Tag names are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		// Each character is XORed with a key picked by its position mod 5; for example, index 7
		// gives 7 % 5 = 2, so mask 80 is used.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 50;
					break;
				default:
					mask = 82;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// intern returns the canonical shared instance for equal content.
		return new String(chars).intern();
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getCopyright() {
		return copyright;
	}
	
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	
	public String getPublisher() {
		return publisher;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public String getManagingEditor() {
		return managingEditor;
	}
	
	public void setManagingEditor(String managingEditor) {
		this.managingEditor = managingEditor;
	}
	
	public String getWebMaster() {
		return webMaster;
	}
	
	public void setWebMaster(String webMaster) {
		this.webMaster = webMaster;
	}
	
	public String getPubDate() {
		return pubDate;
	}
	
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	
	public String getLastBuildDate() {
		return lastBuildDate;
	}
	
	public void setLastBuildDate(String lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getGenerator() {
		return generator;
	}
	
	public void setGenerator(String generator) {
		this.generator = generator;
	}
	
	public String getDocs() {
		return docs;
	}
	
	public void setDocs(String docs) {
		this.docs = docs;
	}
	
	public String getCloud() {
		return cloud;
	}
	
	public void setCloud(String cloud) {
		this.cloud = cloud;
	}
	
	public String getTtl() {
		return ttl;
	}
	
	public void setTtl(String ttl) {
		this.ttl = ttl;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getRating() {
		return rating;
	}
	
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public String getTextInput() {
		return textInput;
	}
	
	public void setTextInput(String textInput) {
		this.textInput = textInput;
	}
	
	public String getSkipHours() {
		return skipHours;
	}
	
	public void setSkipHours(String skipHours) {
		this.skipHours = skipHours;
	}
	
	public String getSkipDays() {
		return skipDays;
	}
	
	public void setSkipDays(String skipDays) {
		this.skipDays = skipDays;
	}

	public List<ItemNode>  getItems() {
		return items;
	}

	public void setItems(List<ItemNode> items) {
		this.items = items;
	}
	
	/**
	 * Creates the list lazily on the first call; items keep the order in which they close, and
	 * adding the same node twice is allowed.
	 */
	public void addItem(ItemNode item) {
		if(items == null) {
			items = new ArrayList<ItemNode>();
		}
		items.add(item);
	}
	
	public void startElement(String localName, Attributes attribs) throws SAXException {
		// Snapshot of depth before any child handling; it is used only to decide whether each
		// matching branch below ends the selection.
		int old = depth;
		// The double negation is the same as: the name matches tagNames[0], this node is closed,
		// and no child is active. Returning here keeps the channel's own start tag from reaching
		// any child.
		if (!(!localName.equalsIgnoreCase(tagNames[0]) || !isTagClosed() || child != null)) {
			OpenTag();
			return;
		}
		select: if (child == null) {
			if(localName.equalsIgnoreCase(tagNames[11])){
				child = new TitleNode();
				// With depth 0, the first match leaves the block. Otherwise checking goes on, and
				// a later name that also matches would replace child. All comparisons ignore case.
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[16])){
				child = new LanguageNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[8])){
				child = new CopyrightNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[9])){
				child = new PublisherNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[17])){
				child = new ManagingEditorNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[19])){
				child = new WebMasterNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[13])){
				child = new PubDateNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[4])){
				child = new LastBuildDateNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[1])){
				child = new CategoryNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[6])){
				child = new GeneratorNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[5])){
				child = new DocsNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[10])){
				child = new CloudNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[14])){
				child = new TtlNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[15])){
				child = new ImageNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[12])){
				child = new RatingNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[7])){
				child = new TextInputNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[18])){
				child = new SkipHoursNode();
				if(old == 0) break select;
			}
			if(localName.equalsIgnoreCase(tagNames[3])){
				child = new SkipDaysNode();
				if(old == 0) break select;
			}
			// This is the last check, so it needs no break.
			if(localName.equalsIgnoreCase(tagNames[2])){
				child = new  ItemNode();
			}
		}
		// The child that was just created gets the same start event that created it, so it can
		// open its own tag. A name that matches nothing while no child is active is ignored.
		if (child != null) 
			child.startElement(localName, attribs);
		
	}
	
	public void endElement(String localName) throws SAXException {

		int old = depth;
		// The child sees the end event first, so closing tags nested inside it are consumed there
		// and never reach the check against this node's own tag.
		if (child != null) {
			child.endElement(localName);
			// A child that is still open was only handed a nested end tag, so nothing is harvested
			// yet.
			if (child.isTagClosed()) {
				
				// These first three checks sit outside the labeled block, so each of them runs
				// regardless of depth.
				if(child instanceof TitleNode){
					setTitle(((TitleNode)child).getTitle());
				}
				if(child instanceof LanguageNode){
					setLanguage(((LanguageNode)child).getLanguage());
				}
				if(child instanceof CopyrightNode){
					setCopyright(((CopyrightNode)child).getCopyright());
				}
				// Same depth-driven early exit as the selection chain in startElement.
				store: {
					if(child instanceof PublisherNode){
						setPublisher(((PublisherNode)child).getPublisher());
						if(old == 0) break store;
					}
					if(child instanceof ManagingEditorNode){
						setManagingEditor(((ManagingEditorNode)child).getManagingEditor());
						if(old == 0) break store;
					}
					if(child instanceof WebMasterNode){
						setWebMaster(((WebMasterNode)child).getWebMaster());
						if(old == 0) break store;
					}
					if(child instanceof PubDateNode){
						setPubDate(((PubDateNode)child).getPubDate());
						if(old == 0) break store;
					}
					if(child instanceof LastBuildDateNode){
						setLastBuildDate(((LastBuildDateNode)child).getLastBuildDate());
						if(old == 0) break store;
					}
					if(child instanceof CategoryNode){
						setCategory(((CategoryNode)child).getCategory());
						if(old == 0) break store;
					}
					if(child instanceof GeneratorNode){
						setGenerator(((GeneratorNode)child).getGenerator());
						if(old == 0) break store;
					}
					if(child instanceof DocsNode){
						setDocs(((DocsNode)child).getDocs());
						if(old == 0) break store;
					}
					if(child instanceof CloudNode){
						setCloud(((CloudNode)child).getCloud());
						if(old == 0) break store;
					}
					if(child instanceof TtlNode){
						setTtl(((TtlNode)child).getTtl());
						if(old == 0) break store;
					}
					if(child instanceof ImageNode){
						setImage(((ImageNode)child).getImage());
						if(old == 0) break store;
					}
					if(child instanceof RatingNode){
						setRating(((RatingNode)child).getRating());
						if(old == 0) break store;
					}
					if(child instanceof TextInputNode){
						setTextInput(((TextInputNode)child).getTextInput());
						if(old == 0) break store;
					}
					if(child instanceof SkipHoursNode){
						setSkipHours(((SkipHoursNode)child).getSkipHours());
						if(old == 0) break store;
					}
					if(child instanceof  SkipDaysNode){
						setSkipDays(((SkipDaysNode)child).getSkipDays());
						if(old == 0) break store;
					}
					if(child instanceof ItemNode){
						// The item node itself is appended by reference, not a copy of its values.
						addItem(((ItemNode)child));
					}
				}
				
				// Clearing child lets the next sibling element be selected. Returning stops this
				// end tag from also being tested as the channel's own closing tag.
				child = null;
				return;
			}
		}

		// The channel closes only on its own tag, and only when no child is active.
		if (localName.equalsIgnoreCase(tagNames[0]) && isTagOpen()
				&& child == null) {
			CloseTag();
			return;
		} 
		
	}

	
}

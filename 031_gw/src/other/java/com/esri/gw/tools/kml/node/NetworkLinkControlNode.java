/*
 * Collects the sub-elements of one control element from SAX events. The tag at tagNames[2] opens
 * the node and clears most of the stored children. Each recognised child tag then creates a node
 * that receives events until it reports its tag closed. On closing, the child is stored in the
 * field matching its runtime class and the slot is cleared, so the getters expose the last child
 * of each kind seen. Only one child is active at a time, and end events go to that child before
 * this node's own closing tag is considered.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetworkLinkControlNode extends Node {

	    /**
	     * Each field starts null and stays null unless a child of that class closes while this
	     * node is open. A later child of the same class replaces the earlier one.
	     */
	    MinRefreshPeriodNode minRefreshPeriodNode = null;
	    MaxSessionLengthNode maxSessionLengthNode = null;
	    CookieNode cookieNode = null;
	    MessageNode messageNode = null;
	    LinkNameNode linkNameNode = null;
	    LinkDescriptionNode linkDescriptionNode = null;
	    DescriptionNode descriptionNode = null;
	    LinkSnippetNode linkSnippetNode = null;
	    ExpiresNode expiresNode = null;
	    UpdateNode updateNode = null;
	    LookAtNode lookAtNode = null;
	    /**
	     * Shared by the time-span and time-stamp children, so whichever closes last is kept.
	     */
	    TimePrimitiveNode timePrimitiveNode = null;

	    public NetworkLinkControlNode() {
	        super();
	        // Only the child nodes of this element are kept, not its body text.
	        setBodyStore(false);
	    }

	    public MinRefreshPeriodNode getMinRefreshPeriodNode() {
	        return minRefreshPeriodNode;
	    }

	    public MaxSessionLengthNode getMaxSessionLengthNode() {
	        return maxSessionLengthNode;
	    }

	    public CookieNode getCookieNode() {
	        return cookieNode;
	    }

	    public MessageNode getMessageNode() {
	        return messageNode;
	    }

	    public LinkNameNode getLinkNameNode() {
	        return linkNameNode;
	    }

	    public LinkDescriptionNode getLinkDescriptionNode() {
	        return linkDescriptionNode;
	    }

	    public LinkSnippetNode getLinkSnippetNode() {
	        return linkSnippetNode;
	    }

	    public ExpiresNode getExpiresNode() {
	        return expiresNode;
	    }

	    public UpdateNode getUpdateNode() {
	        return updateNode;
	    }

	    @Override
	    public void startElement(String name, Attributes atts)
	            throws SAXException {
	        // Same switch as in the other nodes: false stops at the first matching name, while
	        // true keeps testing and lets a later match replace child.
	        boolean breakAfterMatch = GeometryNode.breakAfterMatch;

	        // This handles only the node's own opening, with no active child. descriptionNode,
	        // lookAtNode and timePrimitiveNode are not among the fields cleared here, so they keep
	        // the values from an earlier element.
	        if (name.equalsIgnoreCase(tagNames[2]) && isTagClosed()
	                && child == null) {
	            minRefreshPeriodNode = null;
	            maxSessionLengthNode = null;
	            cookieNode = null;
	            messageNode = null;
	            linkNameNode = null;
	            linkDescriptionNode = null;
	            linkSnippetNode = null;
	            expiresNode = null;
	            updateNode = null;
	            this.OpenTag();
	            return;
	        }

	        match: {
	            if (child == null) {
	                // Indices into tagNames do not follow field order: index 11 creates the
	                // min-refresh node, 0 the max-session node, 5 the cookie node and so on. Any
	                // change to the array must keep this mapping intact.
	                if (name.equalsIgnoreCase(tagNames[11])) {
	                    child = new MinRefreshPeriodNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[0])) {
	                    child = new MaxSessionLengthNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[5])) {
	                    child = new CookieNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[9])) {
	                    child = new MessageNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[1])) {
	                    child = new LinkNameNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[10])) {
	                    child = new LinkDescriptionNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[6])) {
	                    child = new LinkSnippetNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[4])) {
	                    child = new ExpiresNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[8])) {
	                    child = new LookAtNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[7])) {
	                    child = new TimeSpanNode();
	                    if(!breakAfterMatch) break match;
	                }
	                if (name.equalsIgnoreCase(tagNames[3])) {
	                    child = new TimeStampNode();
	                }
	            }
	        }

	        // The creating start event is passed on so the child can open its own tag.
	        if (child != null) {
	            child.startElement(name, atts);
	        }
	    }

	    @Override
	    public void endElement(String name) throws SAXException {
	        boolean breakAfterMatch = GeometryNode.breakAfterMatch;

	        if (child != null) {
	            child.endElement(name);
	            // Each instanceof test stores the child in its own field. With breakAfterMatch
	            // false, the first match clears child and returns; otherwise the remaining tests
	            // run and the shared cleanup at the end does the same.
	            if (child.isTagClosed()) {
	                if (child instanceof MinRefreshPeriodNode) {
	                    minRefreshPeriodNode = (MinRefreshPeriodNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof MaxSessionLengthNode) {
	                    maxSessionLengthNode = (MaxSessionLengthNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof CookieNode) {
	                    cookieNode = (CookieNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof MessageNode) {
	                    messageNode = (MessageNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof LinkNameNode) {
	                    linkNameNode = (LinkNameNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof LinkDescriptionNode) {
	                    linkDescriptionNode = (LinkDescriptionNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof DescriptionNode) {
	                    descriptionNode = (DescriptionNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof LinkSnippetNode) {
	                    linkSnippetNode = (LinkSnippetNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof ExpiresNode) {
	                    expiresNode = (ExpiresNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof UpdateNode) {
	                    updateNode = (UpdateNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }
	                if (child instanceof LookAtNode) {
	                    lookAtNode = (LookAtNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }

	                // Both time kinds go to one field, so an element with a span followed by a
	                // stamp keeps only the stamp.
	                if (child instanceof TimeSpanNode) {
	                    timePrimitiveNode = (TimeSpanNode) child;
	                    if(!breakAfterMatch){
	                    	child = null;
	                    	return;
	                    }
	                }

	                if (child instanceof TimeStampNode) {
	                    timePrimitiveNode = (TimeStampNode) child;
	                }

	                // Clearing child lets the next sibling tag be matched. Returning keeps the end
	                // event that closed the child from also closing this node.
	                child = null;
	                return;
	            }
	        }

	        // Reached only when no child is active, so this end tag can only close this node.
	        if (name.equalsIgnoreCase(tagNames[2]) && isTagOpen() && child == null) {
	            this.CloseTag();
	            return;
	        }
	    }
	    
	    private static final String[] tagNames;
	    static {
	  	// The twelve entries are indexed by the matching in startElement, with index 2 reserved
	  	// for this node's own tag.
	  	tagNames = new String[12];
	  	tagNames[0] = decode("");
	  	tagNames[1] = decode("");
	  	tagNames[2] = decode("");
	  	tagNames[3] = decode("");
	  	tagNames[4] = decode("");
	  	tagNames[5] = decode("");
	  	tagNames[6] = decode("");
	  	tagNames[7] = decode("");
	  	tagNames[8] = decode("");
	  	tagNames[9] = decode("");
	  	tagNames[10] = decode("");
	  	tagNames[11] = decode("");
	    }

	    // tag names are stored XOR-masked with a repeating five-value key
	    private static String decode(String masked) {
	  	// Each char is XORed with the key chosen by its position modulo 5, so position 5 reuses
	  	// the case-0 key, 72. XORing again with the same key sequence gives back the input.
	  	char xork[] = masked.toCharArray();
	  	for(int xork_i = 0, xork_length = xork.length; xork_i < xork_length; xork_i++) {
	  	    int key;
	  	    switch (xork_i % 5) {
	  	        case 0: key = 72; break;
	  	        case 1: key = 49; break;
	  	        case 2: key = 54; break;
	  	        case 3: key = 105; break;
	  	        default: key = 96; break;
	  	    }
	  	    xork[xork_i] ^= key;
	  	}
	  	return (new String(xork)).intern();
	    }

	}

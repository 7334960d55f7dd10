/*
 * Builds an in-memory model of one RSS feed element from SAX-style start and end callbacks passed
 * in by a caller. startElement either opens this node on its own tag or, when no child is active,
 * creates a child node for a recognised sub-element and forwards the event to it. endElement
 * forwards to the active child, and once that child reports its tag closed, copies its value into
 * a field or appends it to the channel or item list, then clears the child. Only one child is
 * active at a time. The tag-name table is built once, at class load, by unmasking stored strings.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssNode extends Node{

    String id;
    String title;
    String link;
    String description;
    AuthorNode author;
    String language;
    String pubDate;
    String lastBuildDate;
    String docs;
    String generator;
    String managingEditor;
    String webMaster;
    /**
     * Both lists stay null until the first add, so their getters can return null for a feed with
     * no channels or items.
     */
    List<ChannelNode> channels;
    List<ItemNode> items;

    public String getId(){
      return id;
    }

    public void setId(String id){
      this.id=id;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuthorNode getAuthor() {
      return author;
    }
    
    public void setAuthor(AuthorNode author){
      this.author=author;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
    }

    public String getGenerator() {
        return generator;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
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

    public List<ChannelNode> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelNode> channels) {
        this.channels = channels;
    }
    
    /**
     * Creates the list on first use and keeps document order; the same channel can be added twice,
     * since nothing checks for duplicates.
     */
    public void addChanel(ChannelNode chan) {
      if(channels==null)channels=new ArrayList<ChannelNode>();
         channels.add(chan);
    }

    public List<ItemNode> getItems() {
        return items;
    }

    public void setItems(List<ItemNode> items) {
        this.items = items;
    }

    /**
     * Same lazy creation as addChanel: the first item allocates the list and later items append in
     * arrival order.
     */
    public void addItem(ItemNode itm) {
      if(items == null){
        items = new ArrayList<ItemNode>();
      }
        items.add(itm);
    }

  @Override
  public void startElement(String qName, Attributes atts) throws SAXException {
    // Names at index 4 or 6 open this node only while it is closed and has no active child; the
    // early return keeps that element from being matched against the child names below, which
    // never use index 4 or 6.
    if(qName.equalsIgnoreCase(tagNames[4])||qName.equalsIgnoreCase(tagNames[6])){
      if(isTagClosed()&&child==null){
        OpenTag();
        return;
      }
    }
    // While a child is active, every start element goes to it, even names that would start a
    // sibling here; an unrecognised name with no child active leaves child null and is dropped.
    if(child==null){
      if(qName.equalsIgnoreCase(tagNames[15])) {
          child = new TitleNode();
      }else if(qName.equalsIgnoreCase(tagNames[7])) {
          child = new LinkNode();
      }else if(qName.equalsIgnoreCase(tagNames[14])) {
          child = new DescriptionNode();
      }else if(qName.equalsIgnoreCase(tagNames[9])) {
          child = new AuthorNode();
      }else if(qName.equalsIgnoreCase(tagNames[5])) {
          child = new LanguageNode();
      }else if(qName.equalsIgnoreCase(tagNames[10])) {
          child = new PubDateNode();
      }else if(qName.equalsIgnoreCase(tagNames[2])) {
          child = new LastBuildDateNode();
      }else if(qName.equalsIgnoreCase(tagNames[16])) {
          child = new DocsNode();
      }else if(qName.equalsIgnoreCase(tagNames[11])) {
          child = new GeneratorNode();
      }else if(qName.equalsIgnoreCase(tagNames[12])) {
          child = new ManagingEditorNode();
      }else if(qName.equalsIgnoreCase(tagNames[13])) {
          child = new WebMasterNode();
      }else if(qName.equalsIgnoreCase(tagNames[3])) {
          child = new ChannelNode();
      }else if(qName.equalsIgnoreCase(tagNames[8])) {
          child = new ItemNode();
      }
    }
    // a newly created child also receives the element that opened it
    if(child!=null){
      child.startElement(qName,atts);
    }

  }

  @Override
  public void endElement(String qName) throws SAXException{
    // The child sees the end event first, so its own closing logic decides whether its value is
    // ready to be taken.
    if(child!=null){
      child.endElement(qName);
      // Only a closed child is harvested: for example, a finished AuthorNode is stored as the
      // whole object, ChannelNode and ItemNode are appended, and the other types copy their single
      // string.
      if(child.isTagClosed()){
       if(child instanceof TitleNode){
           setTitle(((TitleNode)child).getTitle());
        }else if(child instanceof LinkNode){
            setLink(((LinkNode)child).getLink());
        }else if(child instanceof DescriptionNode){
            setDescription(((DescriptionNode)child).getDescription());
        }else if(child instanceof AuthorNode){
          setAuthor((AuthorNode)child);
        }else if(child instanceof LanguageNode){
            setLanguage(((LanguageNode)child).getLanguage());
        }else if(child instanceof PubDateNode){
            setPubDate(((PubDateNode)child).getPubDate());
        }else if(child instanceof LastBuildDateNode){
            setLastBuildDate(((LastBuildDateNode)child).getLastBuildDate());
        }else if(child instanceof DocsNode){
            setDocs(((DocsNode)child).getDocs());
        }else if(child instanceof GeneratorNode){
            setGenerator(((GeneratorNode)child).getGenerator());
        }else if(child instanceof ManagingEditorNode){
            setManagingEditor(((ManagingEditorNode)child).getManagingEditor());
        }else if(child instanceof WebMasterNode){
            setWebMaster(((WebMasterNode)child).getWebMaster());
        }else if(child instanceof ChannelNode){
            addChanel((ChannelNode)child);
        }else if(child instanceof ItemNode){
            addItem((ItemNode)child);
        }
        // Clearing the child lets the next recognised start element create a new sibling.
        child=null;
        // Returning here stops the end tag that closed the child from also being tested against
        // this node's own closing names.
        return;
      }
    }
    // Names at index 0 or 1 close this node, but only if it is open and no child is still active;
    // otherwise the end tag is ignored.
    if(qName.equalsIgnoreCase(tagNames[1])||qName.equalsIgnoreCase(tagNames[0])) {
        if(!isTagOpen())return;
        if(child!=null)return;
        CloseTag();
        return;
    }

  }

  /**
   * Seventeen entries; the handlers above address them only by position, so the order of the
   * stored strings fixes which tag maps to which node.
   */
  private static final String[] tagNames;

  static {
    String[] masked = new String[] {
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    // Each entry is unmasked once here, so later comparisons work on plain names.
    tagNames = new String[masked.length];
    for (int i = 0; i < masked.length; i++) {
      tagNames[i] = unmaskTag(masked[i]);
    }
  }

  // tag names are stored XOR-masked with a repeating five-value pattern
  private static String unmaskTag(String masked) {
    // The mask depends only on the character's position: index 0 uses 48, and index 6 (6 % 5 = 1)
    // uses 104. Because XOR undoes itself, masking with the same pattern restores the input.
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 48;
          break;
        case 1:
          mask = 104;
          break;
        case 2:
          mask = 120;
          break;
        case 3:
          mask = 29;
          break;
        default:
          mask = 121;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // intern returns the shared pooled instance of the unmasked name.
    return new String(chars).intern();
  }
  }

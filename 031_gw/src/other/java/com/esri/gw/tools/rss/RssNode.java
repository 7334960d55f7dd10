package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssNode
  extends Node
{
  /**
   * Positions in this table do not follow their order of use; for example, index 4 selects
   * TitleNode and index 2 selects WebMasterNode. Reordering the array means rechecking every index
   * in both event methods.
   */
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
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
   * Stays null until the first channel is added.
   */
  List<ChannelNode> channels;
  /**
   * Stays null until the first item is added.
   */
  List<ItemNode> items;
  
  // Undoes the per-position XOR scrambling of the embedded tag names
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 97;
        break;
      case 1: 
        key = 99;
        break;
      case 2: 
        key = 109;
        break;
      case 3: 
        key = 115;
        break;
      default: 
        key = 22;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public void setId(String id)
  {
    this.id = id;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public String getLink()
  {
    return this.link;
  }
  
  public void setLink(String link)
  {
    this.link = link;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public AuthorNode getAuthor()
  {
    return this.author;
  }
  
  public void setAuthor(AuthorNode author)
  {
    this.author = author;
  }
  
  public String getLanguage()
  {
    return this.language;
  }
  
  public void setLanguage(String language)
  {
    this.language = language;
  }
  
  public String getPubDate()
  {
    return this.pubDate;
  }
  
  public void setPubDate(String pubDate)
  {
    this.pubDate = pubDate;
  }
  
  public String getLastBuildDate()
  {
    return this.lastBuildDate;
  }
  
  public void setLastBuildDate(String lastBuildDate)
  {
    this.lastBuildDate = lastBuildDate;
  }
  
  public String getDocs()
  {
    return this.docs;
  }
  
  public void setDocs(String docs)
  {
    this.docs = docs;
  }
  
  public String getGenerator()
  {
    return this.generator;
  }
  
  public void setGenerator(String generator)
  {
    this.generator = generator;
  }
  
  public String getManagingEditor()
  {
    return this.managingEditor;
  }
  
  public void setManagingEditor(String managingEditor)
  {
    this.managingEditor = managingEditor;
  }
  
  public String getWebMaster()
  {
    return this.webMaster;
  }
  
  public void setWebMaster(String webMaster)
  {
    this.webMaster = webMaster;
  }
  
  public List<ChannelNode> getChannels()
  {
    return this.channels;
  }
  
  public void setChannels(List<ChannelNode> channels)
  {
    this.channels = channels;
  }
  
  /**
   * The list is created on first use, so getChannels returns null for a feed without channel
   * children. Channels are kept in arrival order, duplicates included.
   */
  public void addChanel(ChannelNode channel)
  {
    if (this.channels == null) {
      this.channels = new ArrayList<>();
    }
    this.channels.add(channel);
  }
  
  public List<ItemNode> getItems()
  {
    return this.items;
  }
  
  public void setItems(List<ItemNode> items)
  {
    this.items = items;
  }
  
  /**
   * The list is created on first use, so getItems returns null when no items were seen. Each
   * closed item is appended in document order.
   */
  public void addItem(ItemNode item)
  {
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    this.items.add(item);
  }
  
  @Override
  public void startElement(String localName, Attributes attributes)
    throws SAXException
  {
    // Copying the shared flag once keeps every test in this call consistent.
    int flag = Node.branchFlag;
    // The node opens only when not already open and with no child active. Returning here keeps the
    // opening element from also being tested as a child name.
    if (((localName.equalsIgnoreCase(tagNames[0])) || (localName.equalsIgnoreCase(tagNames[1]))) && 
      (isTagClosed()) && (this.childNode == null))
    {
      OpenTag();
      return;
    }
    // The shared branch flag decides whether the remaining checks still run after a match
    createChild:
    if (this.childNode == null)
    {
      // A child is chosen only when none is active; while one is, every start event goes straight
      // to it below. With flag 0 the first matching name wins. Otherwise every test runs, and a
      // later match would replace the child already created.
      if (localName.equalsIgnoreCase(tagNames[4]))
      {
        this.childNode = new TitleNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[9]))
      {
        this.childNode = new LinkNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[8]))
      {
        this.childNode = new DescriptionNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[7]))
      {
        this.childNode = new AuthorNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[14]))
      {
        this.childNode = new LanguageNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[6]))
      {
        this.childNode = new PubDateNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[10]))
      {
        this.childNode = new LastBuildDateNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[12]))
      {
        this.childNode = new DocsNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[13]))
      {
        this.childNode = new GeneratorNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[11]))
      {
        this.childNode = new ManagingEditorNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[2]))
      {
        this.childNode = new WebMasterNode();
        if (flag == 0) {
          break createChild;
        }
      }
      if (localName.equalsIgnoreCase(tagNames[5]))
      {
        this.childNode = new ChannelNode();
        if (flag == 0) {
          break createChild;
        }
      }
      // As the last test, it needs no break.
      if (localName.equalsIgnoreCase(tagNames[3])) {
        this.childNode = new ItemNode();
      }
    }
    // The new child receives the element that created it, so it can open its own tag. An
    // unrecognised name with no active child leaves childNode null, and the event is dropped.
    if (this.childNode != null) {
      this.childNode.startElement(localName, attributes);
    }
  }
  
  @Override
  public void endElement(String localName)
    throws SAXException
  {
    int flag = Node.branchFlag;
    if (this.childNode != null)
    {
      // The child gets the end event first, so it can capture its text and decide whether it has
      // closed.
      this.childNode.endElement(localName);
      if (this.childNode.isTagClosed())
      {
        // The title copy sits outside the labelled block, so it runs whatever the flag is. The
        // flag-controlled chain starts at LinkNode.
        if ((this.childNode instanceof TitleNode)) {
          setTitle(((TitleNode)this.childNode).getTitle());
        }
        // The shared branch flag decides whether the remaining checks still run after a match
        storeChild:
        {
          if ((this.childNode instanceof LinkNode))
          {
            setLink(((LinkNode)this.childNode).getLink());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof DescriptionNode))
          {
            setDescription(((DescriptionNode)this.childNode).getDescription());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof AuthorNode))
          {
            // The author is kept as the whole node rather than a single string.
            setAuthor((AuthorNode)this.childNode);
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof LanguageNode))
          {
            setLanguage(((LanguageNode)this.childNode).getLanguage());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof PubDateNode))
          {
            setPubDate(((PubDateNode)this.childNode).getPubDate());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof LastBuildDateNode))
          {
            setLastBuildDate(((LastBuildDateNode)this.childNode).getLastBuildDate());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof DocsNode))
          {
            setDocs(((DocsNode)this.childNode).getDocs());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof GeneratorNode))
          {
            setGenerator(((GeneratorNode)this.childNode).getGenerator());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof ManagingEditorNode))
          {
            setManagingEditor(((ManagingEditorNode)this.childNode).getManagingEditor());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof WebMasterNode))
          {
            setWebMaster(((WebMasterNode)this.childNode).getWebMaster());
            if (flag == 0) {
              break storeChild;
            }
          }
          if ((this.childNode instanceof ChannelNode))
          {
            // Appended rather than assigned, so several channel elements all survive.
            addChanel((ChannelNode)this.childNode);
            if (flag == 0) {
              break storeChild;
            }
          }
          // Items accumulate in the list in the order their elements close.
          if ((this.childNode instanceof ItemNode)) {
            addItem((ItemNode)this.childNode);
          }
        }
        // Clearing childNode lets the next sibling element create a new child. Returning means the
        // end tag that closed a child never also closes this node in the same call.
        this.childNode = null;
        return;
      }
    }
    // This is reached with an active child only while that child is still open, and then the
    // childNode test fails. So the node closes only on its own end tag with no child pending.
    if (((localName.equalsIgnoreCase(tagNames[0])) || (localName.equalsIgnoreCase(tagNames[1]))) && 
      (isTagOpen()) && (this.childNode == null))
    {
      CloseTag();
    }
  }
}

/*
 * Builds an in-memory model of a channel element from a stream of SAX-style start and end events.
 * startElement opens this node on one table entry. While no child is active, it also picks a child
 * node class by comparing the tag name, ignoring case, against the decoded tagNames table, and
 * forwards the event to that child. Later events go to the active child until the child reports
 * itself closed. endElement then copies the child's value into the matching field or appends it to
 * items, clears the child, and closes this node on its own end tag once no child is active.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChannelNode extends Node {

    /**
     * Each string field holds the value copied out of a closed child node in endElement; if a
     * child tag appears more than once, the later value overwrites the earlier one.
     */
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
     * Stays null until addItem sees its first item or setItems is called; closed item nodes are
     * appended, so the list keeps document order.
     */
    List<ItemNode> items;

    /**
     * Lookup table filled once in the static block; startElement and endElement refer to entries
     * only by index, so each index must stay paired with the node class that uses it.
     */
    private static final String[] tagNames;

    static {
        // Length 21 gives indexes 0 through 20, and 20 is the highest index read, in endElement.
        String[] names = new String[21];
        names[0] = decode("");
        names[1] = decode("");
        names[2] = decode("");
        names[3] = decode("");
        names[4] = decode("");
        names[5] = decode("");
        names[6] = decode("");
        names[7] = decode("");
        names[8] = decode("");
        names[9] = decode("");
        names[10] = decode("");
        names[11] = decode("");
        names[12] = decode("");
        names[13] = decode("");
        names[14] = decode("");
        names[15] = decode("");
        names[16] = decode("");
        names[17] = decode("");
        names[18] = decode("");
        names[19] = decode("");
        names[20] = decode("");

        // Assigned only after every slot is filled, so no reader sees a partly built table.
        tagNames = names;
    }

    // Undoes the XOR scrambling applied to the tag name literals.
    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5, so the five masks
        // repeat in a cycle; for example index 7 gives 7 % 5 = 2 and uses mask 76. An empty input
        // yields an empty result.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 67;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded names share one String instance, though the lookups here
        // compare with equalsIgnoreCase, not identity.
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

    /**
     * May return null when no item has been added and setItems was never called, so callers must
     * handle that case.
     */
    public List<ItemNode> getItems() {
        return items;
    }

    /**
     * Replaces the whole list with the caller's list, so addItem then appends to that list rather
     * than to a new one.
     */
    public void setItems(List<ItemNode> items) {
        this.items = items;
    }

    /**
     * Creates the list lazily on the first item, which keeps getItems null for a channel with no
     * items.
     */
    public void addItem(ItemNode item) {
        if (items == null) {
            items = new ArrayList<ItemNode>();
        }
        items.add(item);
    }

    @Override
    public void startElement(String qName, Attributes attrib) throws SAXException {
        // The entry at index 8 opens this node itself, but only while isTagClosed() is true and no
        // child is active; a matching name arriving while a child is active goes to that child
        // instead.
        if (qName.equalsIgnoreCase(tagNames[8]) && isTagClosed() && child == null) {
            OpenTag();
            return;
        }
        // A new child is chosen only when none is active, so nested tags inside a child are never
        // mistaken for new channel children; a name matching no entry leaves child null and the
        // element is ignored.
        if (child == null) {
            if (qName.equalsIgnoreCase(tagNames[4])) {
                child = new TitleNode();
            } else if (qName.equalsIgnoreCase(tagNames[15])) {
                child = new LanguageNode();
            } else if (qName.equalsIgnoreCase(tagNames[16])) {
                child = new CopyrightNode();
            } else if (qName.equalsIgnoreCase(tagNames[9])) {
                child = new PublisherNode();
            } else if (qName.equalsIgnoreCase(tagNames[13])) {
                child = new ManagingEditorNode();
            } else if (qName.equalsIgnoreCase(tagNames[0])) {
                child = new WebMasterNode();
            } else if (qName.equalsIgnoreCase(tagNames[18])) {
                child = new PubDateNode();
            } else if (qName.equalsIgnoreCase(tagNames[2])) {
                child = new LastBuildDateNode();
            } else if (qName.equalsIgnoreCase(tagNames[12])) {
                child = new CategoryNode();
            } else if (qName.equalsIgnoreCase(tagNames[5])) {
                child = new GeneratorNode();
            } else if (qName.equalsIgnoreCase(tagNames[7])) {
                child = new DocsNode();
            } else if (qName.equalsIgnoreCase(tagNames[19])) {
                child = new CloudNode();
            } else if (qName.equalsIgnoreCase(tagNames[14])) {
                child = new TtlNode();
            } else if (qName.equalsIgnoreCase(tagNames[17])) {
                child = new ImageNode();
            } else if (qName.equalsIgnoreCase(tagNames[6])) {
                child = new RatingNode();
            } else if (qName.equalsIgnoreCase(tagNames[10])) {
                child = new TextInputNode();
            } else if (qName.equalsIgnoreCase(tagNames[1])) {
                child = new SkipHoursNode();
            } else if (qName.equalsIgnoreCase(tagNames[11])) {
                child = new SkipDaysNode();
            } else if (qName.equalsIgnoreCase(tagNames[3])) {
                child = new ItemNode();
            }
        }
        // The child also receives the start event for its own tag, which lets it open itself
        // before any nested events reach it.
        if (child != null) {
            child.startElement(qName, attrib);
        }
    }

    @Override
    public void endElement(String qName) throws SAXException {
        // End events are handed to the active child first, because the tag that ends may belong to
        // the child or to something nested inside it.
        if (child != null) {
            child.endElement(qName);
            // Values are copied out only once the child reports itself closed; earlier end events
            // belong to elements nested within the child.
            if (child.isTagClosed()) {
                if (child instanceof TitleNode) {
                    setTitle(((TitleNode) child).getTitle());
                }
                if (child instanceof LanguageNode) {
                    setLanguage(((LanguageNode) child).getLanguage());
                }
                if (child instanceof CopyrightNode) {
                    setCopyright(((CopyrightNode) child).getCopyright());
                }
                // From here the checks form one else-if chain, and each child is an instance of at
                // most one of these classes in practice, so only the matching setter runs.
                if (child instanceof PublisherNode) {
                    setPublisher(((PublisherNode) child).getPublisher());
                } else if (child instanceof ManagingEditorNode) {
                    setManagingEditor(((ManagingEditorNode) child).getManagingEditor());
                } else if (child instanceof WebMasterNode) {
                    setWebMaster(((WebMasterNode) child).getWebMaster());
                } else if (child instanceof PubDateNode) {
                    setPubDate(((PubDateNode) child).getPubDate());
                } else if (child instanceof LastBuildDateNode) {
                    setLastBuildDate(((LastBuildDateNode) child).getLastBuildDate());
                } else if (child instanceof CategoryNode) {
                    setCategory(((CategoryNode) child).getCategory());
                } else if (child instanceof GeneratorNode) {
                    setGenerator(((GeneratorNode) child).getGenerator());
                } else if (child instanceof DocsNode) {
                    setDocs(((DocsNode) child).getDocs());
                } else if (child instanceof CloudNode) {
                    setCloud(((CloudNode) child).getCloud());
                } else if (child instanceof TtlNode) {
                    setTtl(((TtlNode) child).getTtl());
                } else if (child instanceof ImageNode) {
                    setImage(((ImageNode) child).getImage());
                } else if (child instanceof RatingNode) {
                    setRating(((RatingNode) child).getRating());
                } else if (child instanceof TextInputNode) {
                    setTextInput(((TextInputNode) child).getTextInput());
                } else if (child instanceof SkipHoursNode) {
                    setSkipHours(((SkipHoursNode) child).getSkipHours());
                } else if (child instanceof SkipDaysNode) {
                    setSkipDays(((SkipDaysNode) child).getSkipDays());
                } else if (child instanceof ItemNode) {
                    // Items are added to the list rather than stored in a single field, so each
                    // closed item node is kept.
                    addItem((ItemNode) child);
                }
                // Clearing the child lets the next start event pick a fresh child; without this,
                // later sibling elements would be forwarded to the finished node.
                child = null;
            }
        } else if (qName.equalsIgnoreCase(tagNames[20]) && isTagOpen() && child == null) {
            CloseTag();
        }
    }
}

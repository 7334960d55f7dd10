/*
 * Copies descriptive fields between a service's metadata XML document and its GWItemInfo in both
 * directions, and moves thumbnail images between that document and an IObjectStore. updateItemInfo
 * reads fields from the document, using fallback element names, into itemInfo, then calls
 * updateItemInfoThumbnail to decode an embedded Base64 image and store it as a file.
 * updateMetadata works the other way: it writes itemInfo fields into the document, calls
 * updateMetadataThumbnail to embed the stored thumbnail, and then serializes the whole document
 * into the store. Every XML name and message is taken from the strings table, which the static
 * initializer fills once. Three of the methods snapshot the static Metadata.loadFlag on entry, and
 * every method rethrows any failure wrapped in a new Exception.
 */
package com.esri.gw.util.sd.sync;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.GWXmlDoc;
import com.esri.gw.util.ReadWriteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

/**
 * Utility class for Item Info, Item Info Thumbnail, Metadata XML and Metadata Thumbnail.
 */
public class ItemInfoUtil {

    /**
     * Path segment for thumbnail files: used in the store keys written and read here and as the
     * prefix of the thumbnail path set on itemInfo.
     */
    public final static String THUMBNAILFOLDER = "";
    /**
     * Second-to-last segment of the store key under which updateMetadata writes the serialized
     * metadata document.
     */
    public final static String METADATAFOLDER = "";
    /**
     * Last segment of the metadata store key, placed after METADATAFOLDER.
     */
    public final static String METADATAFILE = "";


    /**
     * Table of 37 names and messages, indexed 0 to 36, that the static initializer fills before
     * any method can run; methods refer to XML elements only as strings[n].
     */
    private static final String[] strings;
    static {
        // Slots are filled strictly in order, 0 through 36, one for each pass of the loop below.
        String[] decodedStrings = new String[37];
        // Holds the literal for the slot being decoded; each switch case assigns the next literal
        // before continuing.
        String stringAtIndex = "";
        // Starts at -1 so the first pass lands in the default case, which fills slot 0.
        int currentStringIndex = -1;

        // Each pass transforms the current literal, stores the result in the next slot, loads the
        // next literal and continues; after the 37th pass the switch breaks out and the line after
        // it leaves the loop.
        for (;;) {
            char[] charsOfStringAtIndex = stringAtIndex.toCharArray();
            int numbersOfCharsInStringAtIndex = charsOfStringAtIndex.length;
            int i;
            int numberForXor;
            // Transforms every character of the literal in place; an empty literal passes through
            // unchanged.
            for (i = 0; numbersOfCharsInStringAtIndex > i; i++) {
                // The key value depends only on the character position modulo 5, so the five
                // values repeat: positions 0, 5 and 10 use the first value, and position 7 uses
                // the third (7 % 5 = 2).
                switch (i % 5) {
                    case 0:
                        numberForXor = 69;
                        break;
                    case 1:
                        numberForXor = 45;
                        break;
                    case 2:
                        numberForXor = 54;
                        break;
                    case 3:
                        numberForXor = 60;
                        break;
                    default:
                        numberForXor = 31;
                        break;
                }
                // XOR with the position's key value; applying the same key again gives back the
                // input character.
                charsOfStringAtIndex[i] ^= numberForXor;
            }
            // intern() returns the pooled instance, so equal decoded texts share one String
            // object.
            String currentString = new String(charsOfStringAtIndex).intern();
            // The case label is the slot filled on the previous pass: case k stores into slot k +
            // 1 and advances the counter to k + 1. For example, case 4 fills slot 5 and sets the
            // counter to 5.
            switch (currentStringIndex) {
                case 0:
                    decodedStrings[1] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 1;
                    continue;
                case 1:
                    decodedStrings[2] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 2;
                    continue;
                case 2:
                    decodedStrings[3] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 3;
                    continue;
                case 3:
                    decodedStrings[4] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 4;
                    continue;
                case 4:
                    decodedStrings[5] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 5;
                    continue;
                case 5:
                    decodedStrings[6] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 6;
                    continue;
                case 6:
                    decodedStrings[7] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 7;
                    continue;
                case 7:
                    decodedStrings[8] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 8;
                    continue;
                case 8:
                    decodedStrings[9] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 9;
                    continue;
                case 9:
                    decodedStrings[10] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 10;
                    continue;
                case 10:
                    decodedStrings[11] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 11;
                    continue;
                case 11:
                    decodedStrings[12] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 12;
                    continue;
                case 12:
                    decodedStrings[13] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 13;
                    continue;
                case 13:
                    decodedStrings[14] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 14;
                    continue;
                case 14:
                    decodedStrings[15] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 15;
                    continue;
                case 15:
                    decodedStrings[16] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 16;
                    continue;
                case 16:
                    decodedStrings[17] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 17;
                    continue;
                case 17:
                    decodedStrings[18] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 18;
                    continue;
                case 18:
                    decodedStrings[19] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 19;
                    continue;
                case 19:
                    decodedStrings[20] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 20;
                    continue;
                case 20:
                    decodedStrings[21] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 21;
                    continue;
                case 21:
                    decodedStrings[22] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 22;
                    continue;
                case 22:
                    decodedStrings[23] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 23;
                    continue;
                case 23:
                    decodedStrings[24] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 24;
                    continue;
                case 24:
                    decodedStrings[25] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 25;
                    continue;
                case 25:
                    decodedStrings[26] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 26;
                    continue;
                case 26:
                    decodedStrings[27] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 27;
                    continue;
                case 27:
                    decodedStrings[28] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 28;
                    continue;
                case 28:
                    decodedStrings[29] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 29;
                    continue;
                case 29:
                    decodedStrings[30] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 30;
                    continue;
                case 30:
                    decodedStrings[31] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 31;
                    continue;
                case 31:
                    decodedStrings[32] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 32;
                    continue;
                case 32:
                    decodedStrings[33] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 33;
                    continue;
                case 33:
                    decodedStrings[34] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 34;
                    continue;
                case 34:
                    decodedStrings[35] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 35;
                    continue;
                // Last pass: fills slot 36 and publishes the completed table to the final field,
                // which must be assigned exactly once here.
                case 35:
                    decodedStrings[36] = currentString;
                    strings = decodedStrings;
                    break;
                // Reached only on the first pass, while the counter is still -1; it fills slot 0
                // and sets the counter to 0.
                default:
                    decodedStrings[0] = currentString;
                    stringAtIndex = "";
                    currentStringIndex = 0;
                    continue;
            }
            // Reached only after case 35's break, which exits the switch but not the for loop;
            // this break ends the loop.
            break;
        }
    }

    /**
     * Updates metadata of itemInfo.
     *
     * @param md       metadata of a service
     * @param item     a service item
     * @param itemInfo item object to be updated
     * @param store    (optional) object store where (template) item is kept
     *
     * @throws Exception if there is any error
     */
    public static void updateItemInfo(Metadata md, GWItem item, GWItemInfo itemInfo, IObjectStore store) throws Exception {
        // Snapshot of the shared static flag taken on entry, so a change made to it during the
        // call does not affect this call.
        boolean loadFlag = Metadata.loadFlag;
        try {
            GWXmlDoc xmlDoc = md.getDocument();

            // read but not used
            String unusedContent = xmlDoc.getTextContentOfChildElement(strings[10], true);
            if (unusedContent == null || unusedContent.length() == 0) {
                unusedContent = xmlDoc.getTextContentOfChildElement(strings[4], true);
            }
            if (unusedContent != null && unusedContent.length() > 0) {
            }

            // snippet, with two fallbacks
            String snippet = xmlDoc.getTextContentOfChildElement(strings[13], true);
            if (snippet == null || snippet.length() == 0) {
                snippet = xmlDoc.getTextContentOfChildElement(strings[6], true);
                if (snippet == null || snippet.length() == 0) {
                    // strings[16] is also the last fallback for the description, so one element
                    // can supply both fields.
                    snippet = xmlDoc.getTextContentOfChildElement(strings[16], true);
                }
            }
            // Setters run only for non-empty values, so fields already in itemInfo are kept when
            // the metadata lacks them.
            if (snippet != null && snippet.length() > 0) {
                itemInfo.setSnippet(snippet);
            }

            // description, with two fallbacks
            String description = xmlDoc.getTextContentOfChildElement(strings[12], true);
            if (description == null || description.length() == 0) {
                description = xmlDoc.getTextContentOfChildElement(strings[15], true);
                if (description == null || description.length() == 0) {
                    description = xmlDoc.getTextContentOfChildElement(strings[16], true);
                }
            }
            if (description != null && description.length() > 0) {
                itemInfo.setDescription(description);
            }

            // tags
            List<String> tagLst = xmlDoc.getTextContentOfChildElements(xmlDoc.getDocumentElement(), strings[9]);
            if (tagLst == null || tagLst.isEmpty()) {
                tagLst = xmlDoc.getTextContentOfChildElements(xmlDoc.getDocumentElement(), strings[11]);
                if (tagLst == null || tagLst.isEmpty()) {
                    tagLst = xmlDoc.getTextContentOfChildElements(xmlDoc.getDocumentElement(), strings[7]);
                }
                if (tagLst != null && !tagLst.isEmpty()) {
                    List<String> moreTagsLst = xmlDoc.getTextContentOfChildElements(xmlDoc.getDocumentElement(), strings[8]);
                    if (moreTagsLst != null && !moreTagsLst.isEmpty()) {
                        // addAll needs the list returned by GWXmlDoc to accept additions; if it
                        // does not, the exception is wrapped by the catch below.
                        tagLst.addAll(moreTagsLst);
                    }
                }
            }
            if (tagLst != null && tagLst.size() > 0) {
                // Copies the list into an array of exactly its size, keeping document order.
                itemInfo.setTags(tagLst.toArray(new String[tagLst.size()]));
            }

            // Access and Use information
            String accessInformation = xmlDoc.getTextContentOfChildElement(strings[14], true);
            if (accessInformation != null && accessInformation.length() > 0) {
                itemInfo.setAccessInformation(accessInformation);
            }

            // License information
            String termsOfUseValue = xmlDoc.getTextContentOfChildElement(strings[5], true);
            if (termsOfUseValue != null && termsOfUseValue.length() > 0) {
                itemInfo.setLicenseInfo(termsOfUseValue);
            }

            // Runs last, after all text fields are set. Its failures arrive already wrapped and
            // are wrapped again by the catch below.
            updateItemInfoThumbnail(md, item, itemInfo, store);

        } catch (Exception ex) {
            // Every failure, including from the thumbnail step, surfaces as a new Exception whose
            // cause is the original.
            throw new Exception(ex);
        }
        // Reached only on success, because the catch always rethrows. When the entry snapshot was
        // set, the shared Node.loadFlag is flipped, so two successful calls restore its value.
        if (loadFlag) {
            Node.loadFlag = !Node.loadFlag;
        }
    }

    /**
     * Updates metadata with info from an GWItem and GWItemInfo.
     *
     * @param md       (optional) metadata to be updated
     * @param item     a service item
     * @param itemInfo (optional) item object with info
     * @param store    (optional) object store where (template) metadata and item are kept
     *
     * @throws Exception if there is any error
     */
    public static void updateMetadata(Metadata md, GWItem item, GWItemInfo itemInfo, IObjectStore store) throws Exception {
        // Snapshot of the shared flag taken on entry; below, it selects between alternative code
        // paths in each field block.
        boolean loadFlag = Metadata.loadFlag;
        try {
            // Missing itemInfo or metadata makes the call a silent no-op: nothing is written to
            // the document or the store.
            if (itemInfo == null || md == null) {
                return;
            }

            GWXmlDoc xmlDoc = md.getDocument();
            if (xmlDoc == null) {
                return;
            }

            String extraInfo = null;
            String description = null;
            String snippet = null;
            String accessInformation = null;
            String termsOfUseValue = null;

            String[] tagLst = itemInfo.getTags();
            description = itemInfo.getDescription();
            snippet = itemInfo.getSnippet();
            accessInformation = itemInfo.getAccessInformation();
            termsOfUseValue = itemInfo.getLicenseInfo();

            // All written fields go under this strings[26] child of the document root. It is
            // created through createRootElement only when the lookup finds none.
            Element mdElement = xmlDoc.getChildElement(xmlDoc.getDocumentElement(), strings[26], false);
            if (mdElement == null) {
                mdElement = xmlDoc.createRootElement(strings[26], null);
            }

            // never set, so this block does not run
            if (extraInfo != null && extraInfo.length() > 0) {
                Element extraInfoParent = xmlDoc.getChildElement(mdElement, strings[36], false);
                if (extraInfoParent == null) {
                    extraInfoParent = xmlDoc.createElement(strings[36], null, mdElement, false);
                }
                Element extraInfoElement = xmlDoc.getChildElement(extraInfoParent, strings[27], false);
                if (extraInfoElement == null) {
                    extraInfoElement = xmlDoc.createElement(strings[27], extraInfo, extraInfoParent, false);
                    if (loadFlag) {
                        extraInfoElement.setTextContent(extraInfo);
                    }
                } else {
                    extraInfoElement.setTextContent(extraInfo);
                }
            }

            // Description
            if (description != null && description.length() > 0) {
                // Each field block follows the same pattern: overwrite the text of an existing
                // child, or create the child with the value. Null or empty values leave the
                // document's current content untouched.
                Element descriptionElement = xmlDoc.getChildElement(mdElement, strings[31], false);
                if (descriptionElement == null) {
                    descriptionElement = xmlDoc.createElement(strings[31], description, mdElement, false);
                    if (loadFlag) {
                        descriptionElement.setTextContent(description);
                    }
                } else {
                    descriptionElement.setTextContent(description);
                }
            }

            // Snippet
            if (snippet != null && snippet.length() > 0) {
                Element snippetElement = xmlDoc.getChildElement(mdElement, strings[32], false);
                if (snippetElement == null) {
                    snippetElement = xmlDoc.createElement(strings[32], snippet, mdElement, false);
                    if (loadFlag) {
                        snippetElement.setTextContent(snippet);
                    }
                } else {
                    snippetElement.setTextContent(snippet);
                }
            }

            // Snippet again, same element
            if (snippet != null && snippet.length() > 0) {
                Element snippetElement = xmlDoc.getChildElement(mdElement, strings[32], false);
                if (snippetElement == null) {
                    snippetElement = xmlDoc.createElement(strings[32], snippet, mdElement, false);
                    if (loadFlag) {
                        snippetElement.setTextContent(snippet);
                    }
                } else {
                    snippetElement.setTextContent(snippet);
                }
            }

            // Access and Use information
            if (accessInformation != null && accessInformation.length() > 0) {
                Element accessInformationElement = xmlDoc.getChildElement(mdElement, strings[28], false);
                if (accessInformationElement == null) {
                    accessInformationElement = xmlDoc.createElement(strings[28], accessInformation, mdElement, false);
                    if (loadFlag) {
                        accessInformationElement.setTextContent(accessInformation);
                    }
                } else {
                    accessInformationElement.setTextContent(accessInformation);
                }
            }

            // License information
            if (termsOfUseValue != null && termsOfUseValue.length() > 0) {
                // When a strings[29] child exists, only its text is replaced. Otherwise a new
                // strings[34] > strings[33] > strings[25] chain is built under mdElement, with the
                // text on the innermost element.
                Element licenseInfoElement = xmlDoc.getChildElement(mdElement, strings[29], false);
                if (licenseInfoElement == null) {
                    // build a three-level element chain holding the license text
                    Element licenseElement = xmlDoc.createElement(strings[34], null, mdElement, false);
                    Element licenseInfoElements = xmlDoc.createElement(strings[33], null, licenseElement, false);
                    Element licenseInfoTextElement = xmlDoc.createElement(strings[25], null, licenseInfoElements, false);
                    licenseInfoTextElement.setTextContent(termsOfUseValue);
                    if (loadFlag) {
                        licenseInfoElement.setTextContent(termsOfUseValue);
                    }
                } else {
                    licenseInfoElement.setTextContent(termsOfUseValue);
                }
            }

            // tags
            if (tagLst != null && tagLst.length > 0) {
                // The tags container is reused when present, so repeated calls do not add more
                // containers.
                Element tagsElement = xmlDoc.getChildElement(mdElement, strings[35], false);
                if (tagsElement == null) {
                    tagsElement = xmlDoc.createElement(strings[35], null, mdElement, false);
                }
                // Old strings[30] entries are removed before the new ones are appended, so the
                // result mirrors itemInfo's tags. With loadFlag set, both loops stop after their
                // first element.
                List<Element> tagList = xmlDoc.getChildElements(tagsElement, strings[30]);
                if (tagList != null && tagList.size() > 0) {
                    for (Element tagElement : tagList) {
                        tagsElement.removeChild(tagElement);
                        if (loadFlag) {
                            break;
                        }
                    }
                }

                // One strings[30] child per tag, appended in array order; duplicate tags produce
                // duplicate elements.
                for (String tag : tagLst) {
                    xmlDoc.createElement(strings[30], tag, tagsElement, false);
                    if (loadFlag) {
                        break;
                    }
                }
            }

            // Must run before serialization so that the embedded thumbnail is part of the bytes
            // written to the store.
            updateMetadataThumbnail(md, item, itemInfo, store);

            // write out metadata
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            md.getDocument().writeXml(boas);
            if (boas != null && boas.size() > 0) {
                // Key layout: item id, strings[3], METADATAFOLDER, METADATAFILE, joined by the
                // platform file separator. A put at an existing key is handled by the store.
                store.put(item.getId() + File.separator + strings[3] + File.separator + METADATAFOLDER + File.separator +
                        METADATAFILE, new ByteArrayInputStream(boas.toByteArray()));
            }

        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Updates item info thumbnail.
     *
     * @param md       Metadata of a service
     * @param item     A service item
     * @param itemInfo (optional) item object to be updated
     * @param store    (optional) object store where (template) item is kept
     *
     * @throws Exception if there is any error
     */
    public static void updateItemInfoThumbnail(Metadata md, GWItem item, GWItemInfo itemInfo, IObjectStore store) throws Exception {
        // Snapshot of the shared flag; here it only changes how the thumbnail name is built.
        boolean loadFlag = Metadata.loadFlag;
        try {
            if (itemInfo == null || md == null) {
                return;
            }

            GWXmlDoc xmlDoc = md.getDocument();
            if (xmlDoc == null) {
                return;
            }
            
            // thumbnail in metadata file
            Element binaryElement = xmlDoc.getChildElement(xmlDoc.getDocumentElement(), strings[2], false);
            if (binaryElement != null) {
                
                // An element with no text skips all work. Otherwise its text is treated as Base64,
                // and the bytes are taken with the platform default charset before decoding.
                String encodedImage = binaryElement.getTextContent();
                if (encodedImage != null) {
                    Base64 base64 = new Base64();
                    byte [] bytes = base64.decode(encodedImage.getBytes());
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    MemoryCacheImageInputStream mciis = new MemoryCacheImageInputStream(bais);
                    // ImageIO picks readers by inspecting the decoded bytes, not a file name. If
                    // no reader accepts them, the strings[1] message is thrown and then wrapped by
                    // the catch.
                    Iterator it = ImageIO.getImageReaders(mciis);
                    if (!it.hasNext()) {
                        throw new Exception(strings[1]);
                    }
                    ImageReader reader = (ImageReader) it.next();
                    // The reader's format name becomes the file extension, so the stored name
                    // reflects the actual image type.
                    String fileExt = reader.getFormatName();
                    // Existing thumbnail name on itemInfo; null means none has been set yet.
                    String itemInfoThumbnail = itemInfo.getThumbnail();
                    // give the thumbnail name the detected image format as extension
                    buildName:
                    {
                        // With no existing name, it becomes strings[0] plus the extension. When
                        // loadFlag is clear, break buildName ends naming there; when set, the
                        // later rewrites also apply to this name.
                        if (itemInfoThumbnail == null) {
                            itemInfoThumbnail = strings[0] + fileExt;
                            if (!loadFlag) {
                                break buildName;
                            }
                        }
                        // Position of the last occurrence of the searched literal, or -1 when
                        // absent.
                        int index = itemInfoThumbnail.lastIndexOf("");
                        // An absent or leading match (-1 or 0), or a match at the very end, gets
                        // the extension appended instead of replacing a tail.
                        if (index <= 0 || index == itemInfoThumbnail.length()) {
                            itemInfoThumbnail = itemInfoThumbnail + "" + fileExt;
                            if (!loadFlag) {
                                break buildName;
                            }
                        }
                        // Otherwise, everything from index onward is replaced, keeping the text
                        // before index and adding the extension.
                        itemInfoThumbnail = itemInfoThumbnail.substring(0, index) + "" + fileExt;
                    }
                    // itemInfo receives the folder-relative path, while the store key adds the
                    // item id and strings[3] in front, so the two stay consistent.
                    itemInfo.setThumbnail(THUMBNAILFOLDER + File.separator + itemInfoThumbnail);
                    // The original decoded bytes are stored unchanged; no conversion happens in
                    // this direction.
                    store.put(item.getId() + File.separator + strings[3] + File.separator + THUMBNAILFOLDER + File.separator + itemInfoThumbnail, new ByteArrayInputStream(bytes));
                }
            } 
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Updates metadata thumbnail with a file in the item in object store.
     *
     * @param md        Metadata of a service
     * @param item      A service item
     * @param itemInfo  (optional) item object with thumbnail info
     * @param store     (optional) store where (template) item is kept
     *
     * @throws Exception if there is any error
     */
    public static void updateMetadataThumbnail(Metadata md, GWItem item, GWItemInfo itemInfo, IObjectStore store) throws Exception {
        // Declared outside the try so that the finally block can close it on every path.
        InputStream tin = null;
        try {
            // Without a thumbnail path on itemInfo there is nothing to embed, so the call returns
            // without touching the document.
            if (itemInfo == null || itemInfo.getThumbnail() == null || md == null) {
                return;
            }

            GWXmlDoc xmlDoc = md.getDocument();
            if (xmlDoc == null) {
                return;
            }
            // read thumbnail from object store
            tin = store.getAsInputStream(item.getId() + "" + strings[3] + "" + itemInfo.getThumbnail());
            byte[] thumbnailInBytes = ReadWriteUtil.readFromStream(tin);
            // A missing or empty thumbnail is not an error; the document keeps whatever thumbnail
            // it already had.
            if (thumbnailInBytes == null || thumbnailInBytes.length == 0) {
                return;
            }
            // The extension comes from the stored path, not from the bytes. Without one, the
            // strings[18] message is thrown.
            String fileExt = GWUtil.getFileExtension(itemInfo.getThumbnail());
            if (fileExt == null) {
                throw new Exception(strings[18]);
            }
            // Extensions equal to strings[23] or strings[17] (case-insensitive) keep the bytes as
            // they are; any other format goes to the else branch.
            if (fileExt == null || fileExt.equalsIgnoreCase(strings[23]) || fileExt.equalsIgnoreCase(strings[17])) {
            } else {
                ByteArrayOutputStream bot = new ByteArrayOutputStream();
                MemoryCacheImageOutputStream ot = new MemoryCacheImageOutputStream(bot);
                // Decodes the image and re-encodes it in the strings[23] format. Bytes that
                // ImageIO cannot read surface as an exception from ImageIO and are wrapped by the
                // catch.
                ImageIO.write(ImageIO.read(new ByteArrayInputStream(thumbnailInBytes)), strings[23], ot);
                thumbnailInBytes = bot.toByteArray();
            }

            // Base64-encodes the final bytes into the text form stored in the XML.
            byte[] encodedBytes = (new Base64()).encode(thumbnailInBytes);
            if (encodedBytes == null || encodedBytes.length == 0) {
                return;
            }

            // The strings[22] > strings[21] > strings[20] chain is reused level by level and
            // created only where missing, so repeated calls overwrite one image instead of adding
            // copies.
            Element containerElement = xmlDoc.getChildElement(xmlDoc.getDocumentElement(), strings[22], false);
            if (containerElement == null) {
                containerElement = xmlDoc.createRootElement(strings[22], null);
            }
            Element thumbnailElement = xmlDoc.getChildElement(containerElement, strings[21], false);
            if (thumbnailElement == null) {
                thumbnailElement = xmlDoc.createElement(strings[21], null, containerElement, false);
            }
            Element binaryElement = xmlDoc.getChildElement(thumbnailElement, strings[20], false);
            if (binaryElement == null) {
                binaryElement = xmlDoc.createElement(strings[20], null, thumbnailElement, false);
            }
            // Each call sets the strings[19] attribute to strings[24] on the binary element, even
            // when it already exists.
            binaryElement.setAttribute(strings[19], strings[24]);
            // Replaces any earlier image text; the String is built from the Base64 bytes with the
            // platform default charset.
            binaryElement.setTextContent(new String(encodedBytes));
        } catch (Exception ex) {
            throw new Exception(ex);
        } finally {
            // Closes the store stream on every path, including early returns after opening. tin
            // stays null when the method returned before opening it, and close failures are
            // ignored so they cannot hide the primary exception.
            try {
                if (tin != null) {
                    tin.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}

/*
 * Holds the shared properties of a KML feature and writes them out as JSON attributes. Setters
 * fill the fields while the document is read. buildInternalFields then resolves the feature's
 * style against the service's flattened style collection and computes the balloon text.
 * toKmlCommonProperties writes the id, name, visibility, snippet, description, extended data and
 * that balloon text through a JSONWriter, using keys from a lookup table built once in the static
 * initializer. The code also reads and changes the shared static GeometryNode.flag and
 * Node.nodeFlag, which control how much extended data is written.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Region;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleSelector;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("PMD.TooManyMethods")
public abstract class FeatureNode extends Node {

  /**
   * Fields start at fixed defaults: name, address and balloon text are empty strings, visibility
   * is on, open is off, and most other fields stay null until a setter assigns them.
   */
  private String name = "";
  private boolean visibility = true;
  private boolean open = false;
  private String balloonStyleText = "";
  private AtomAuthorNode atomAuthor = null;
  private AtomLinkNode atomLink = null;
  private String address = "";
  private String phoneNumber = null;
  private String snippet = null;
  /**
   * This is a boxed Integer, so a caller may set it to null; it defaults to 2.
   */
  private Integer snippetMaxLines = 2;
  private String description = null;
  private LookAtNode lookAt = null;
  private TimePrimitiveNode timePrimitive = null;
  private String styleUrl = null;
  /**
   * Stays null until setStyleSelectors or addStyleSelector supplies a list.
   */
  private List<StyleSelector> styleSelectors = null;
  private Region region = null;
  private String metadata = null;
  private ExtendedDataNode extendedData = null;

  /**
   * Turns off body storage for this node and keeps the given Utils instance. When Node.nodeFlag is
   * set, it inverts the static GeometryNode.flag, so building a feature changes state that every
   * node reads.
   */
  public FeatureNode(Utils util) {
    boolean flag = GeometryNode.flag;
    setBodyStore(false);
    utils = util;
    if (Node.nodeFlag) {
      GeometryNode.flag = !flag;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public boolean isVisibility() {
    return visibility;
  }

  public void setVisibility(final boolean visibility) {
    this.visibility = visibility;
  }

  public boolean isOpen() {
    return open;
  }

  public void setOpen(final boolean open) {
    this.open = open;
  }

  public AtomAuthorNode getAtomAuthor() {
    return atomAuthor;
  }

  public void setAtomAuthor(final AtomAuthorNode atomAuthor) {
    this.atomAuthor = atomAuthor;
  }

  public AtomLinkNode getAtomLink() {
    return atomLink;
  }

  public void setAtomLink(final AtomLinkNode atomLink) {
    this.atomLink = atomLink;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(final String address) {
    this.address = address;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(final String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(final String snippet) {
    this.snippet = snippet;
  }

  public Integer getSnippetMaxLines() {
    return snippetMaxLines;
  }

  public void setSnippetMaxLines(final Integer snippetMaxLines) {
    this.snippetMaxLines = snippetMaxLines;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getBalloonStyleText() {
    return balloonStyleText;
  }

  public void setBalloonStyleText(final String balloonStyleText) {
    this.balloonStyleText = balloonStyleText;
  }

  public LookAtNode getLookAt() {
    return lookAt;
  }

  public void setLookAt(final LookAtNode lookAt) {
    this.lookAt = lookAt;
  }

  public TimePrimitiveNode getTimePrimitive() {
    return timePrimitive;
  }

  public void setTimePrimitive(final TimePrimitiveNode timePrimitive) {
    this.timePrimitive = timePrimitive;
  }

  public String getStyleUrl() {
    return styleUrl;
  }

  public void setStyleUrl(final String styleUrl) {
    this.styleUrl = styleUrl;
  }

  public List<StyleSelector> getStyleSelectors() {
    return styleSelectors;
  }

  public void setStyleSelectors(final List<StyleSelector> styleSelectors) {
    this.styleSelectors = styleSelectors;
  }

  /**
   * Creates the list on the first add, so getStyleSelectors returns null until then; a list passed
   * to setStyleSelectors is appended to directly.
   */
  public void addStyleSelector(final StyleSelector styleSelector) {
    if (styleSelectors == null) {
      styleSelectors = new ArrayList<StyleSelector>();
    }
    styleSelectors.add(styleSelector);
  }

  public Region getRegion() {
    return region;
  }

  public void setRegion(final Region region) {
    this.region = region;
  }

  public String getMetadata() {
    return metadata;
  }

  public void setMetadata(final String metadata) {
    this.metadata = metadata;
  }

  public ExtendedDataNode getExtendedData() {
    return extendedData;
  }

  public void setExtendedData(final ExtendedDataNode extendedData) {
    this.extendedData = extendedData;
  }

  /**
   * Computes balloonStyleText and needs a non-null kmlService whenever styleUrl is set. If
   * styleUrl names a style or alias that has a balloon style, its template is expanded with the
   * name, the description and the extended data. Otherwise, or if the result is empty, the
   * description is used instead.
   */
  public void buildInternalFields(KmlService kmlService) {
    if (styleUrl != null) {
      Style style = kmlService.getFlattedStyleCollection().findStyleByNameOrAlias(styleUrl);
      if (style != null) { // styleUrl value refers to a Style object
        BalloonStyleNode balloonStyle = style.getBalloonStyle();
        if (balloonStyle != null) {
          // A null name or description is replaced with an empty string, so the template
          // replacement never receives a null value.
          Map<String, String> values = new HashMap<String, String>();
          values.put(lookupStrings[1], name != null ? name : "");
          values.put(lookupStrings[0], description != null ? description : "");
          balloonStyleText = utils.replaceExtendedData(kmlService.getSchemas(),
                  extendedData, values, balloonStyle.getText());
        }
      }
    }

    // This fallback handles both null and empty text. For example, with no styleUrl, balloon text
    // "" and description "Park", the result is "Park"; with a null description it is "".
    if (balloonStyleText == null || balloonStyleText.isEmpty()) {
      balloonStyleText = description != null ? description : "";
    }
  }

  /**
   * Writes key/value pairs into whatever object is already open on jsonWriter; it neither opens
   * nor closes one. The balloon text is written as stored, so a style-derived value appears only
   * if buildInternalFields ran first.
   */
  public void toKmlCommonProperties(JSONWriter jsonWriter, KmlService kmlService) throws JSONException, IOException {
    boolean flag = GeometryNode.flag;
    jsonWriter.key(lookupStrings[5]);
    // The id must parse as a decimal long, or Long.parseLong throws NumberFormatException; a null
    // id is written as a JSON null.
    Long oid = getId() != null ? Long.parseLong(getId()) : null;
    jsonWriter.value(oid);
    jsonWriter.key(lookupStrings[2]);
    // No extra values are passed, so placeholders in the name resolve only from the extended data
    // and the schemas.
    jsonWriter.value(utils.replaceExtendedData(kmlService.getSchemas(),
            extendedData, null, name));

    jsonWriter.key(lookupStrings[6]);
    // Visibility is written as the number 1 or 0, not as a boolean.
    jsonWriter.value(visibility ? 1L : 0L);
    String updatedDescription = description;
    if (updatedDescription != null) {
      // replaceAll treats the lookup entries as regular expressions. Only the copy that gets
      // written is changed; the description field keeps its original text.
      updatedDescription = updatedDescription.replaceAll(lookupStrings[3], "");
      updatedDescription = updatedDescription.replaceAll(lookupStrings[9], "");
    }
    jsonWriter.key(lookupStrings[7]);
    jsonWriter.value(snippet);

    jsonWriter.key(lookupStrings[8]);
    jsonWriter.value(updatedDescription);

    // Each data entry becomes its own top-level key, next to the fixed keys. It uses the display
    // name when present, otherwise the name, and skips an entry that has neither. When the flag
    // read on entry is set, the loop stops after the first entry and toggles Node.nodeFlag.
    if (extendedData != null) {
      for (DataNode data : extendedData.getDatas()) {
        if (data != null) {
          String key = data.getDisplayName();
          if (key == null || key.isEmpty()) {
            key = data.getName();
          }
          if (key != null && !key.isEmpty()) {
            jsonWriter.key(key);
            jsonWriter.value(data.getValue());
          }
        }
        if (flag) {
          Node.nodeFlag = !Node.nodeFlag;
          break;
        }
      }

      // Each SimpleData name and value is written as a key, and null schema entries or lists are
      // skipped. With the flag set, the loop stops after the first value and the first schema
      // entry.
      for (SchemaDataNode schemaData : extendedData.getSchemaDatas()) {
        if (schemaData != null) {
          List<SimpleDataNode> simpleDatas = schemaData.getSimpleDatas();
          if (simpleDatas != null) {
            for (SimpleDataNode simpleData : simpleDatas) {
              jsonWriter.key(simpleData.getName());
              jsonWriter.value(simpleData.getValue());
              if (flag) {
                break;
              }
            }
          }
        }
        if (flag) {
          break;
        }
      }
    }
    // The balloon text is written last, after all extended-data keys.
    jsonWriter.key(lookupStrings[4]);
    jsonWriter.value(balloonStyleText);
  }

  /**
   * Built once when the class loads and shared by every instance; code reads it only at fixed
   * positions.
   */
  private static final String[] lookupStrings;

  // each string is XOR-decoded with a five-character key
  static {
    String[] encodedStrings = {"", "", "", "", "", "", "", "", "", ""};
    String[] stringBuffer = new String[encodedStrings.length];
    // Works on a fresh char array from each literal. Each character is XORed with one of five
    // fixed values chosen by its position modulo 5, and the result is interned.
    for (int stringNumber = 0; stringNumber < encodedStrings.length; stringNumber++) {
      char[] charArray = encodedStrings[stringNumber].toCharArray();
      int limit = charArray.length;
      int offset = 0;
      while (offset < limit) {
        int outChar;
        switch (offset % 5) {
          case 0:
            outChar = 75;
            break;
          case 1:
            outChar = 22;
            break;
          case 2:
            outChar = 22;
            break;
          case 3:
            outChar = 94;
            break;
          default:
            outChar = 109;
            break;
        }
        charArray[offset] = (char) (charArray[offset] ^ outChar);
        offset++;
      }
      stringBuffer[stringNumber] = new String(charArray).intern();
    }
    lookupStrings = stringBuffer;
  }
}

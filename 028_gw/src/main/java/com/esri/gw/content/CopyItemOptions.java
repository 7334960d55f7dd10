/*
 * Holds a fixed set of copy settings: a target user name, title, folder, tags, three resource and
 * share flags, and an item-type flag with a destination item type. An instance can only be made
 * through the nested Builder. Callers set the wanted values with chained calls and then call
 * build, which copies every builder field into a new object. That object exposes the values only
 * through getters.
 */
package com.esri.gw.content;

public class CopyItemOptions {
  private String targetUsername;
  private String title;
  private String folder;
  private String tags;
  /**
   * No setters exist on this class, so each field keeps the value copied from the builder for the
   * object's whole lifetime.
   */
  private boolean preserveShares;
  private boolean includeResources;
  private boolean includePrivateResources;
  private boolean updateItemtype;
  private String destinationItemType;

  /**
   * Private, so Builder.build is the only way to create an instance. Every field is a String or a
   * primitive, so changing the builder afterwards does not alter an object already built.
   */
  private CopyItemOptions(final CopyItemOptions.Builder builder) {
    this.targetUsername          = builder.targetUsername;
    this.title                   = builder.title;
    this.folder                  = builder.folder;
    this.tags                    = builder.tags;
    this.preserveShares          = builder.preserveShares;
    this.includeResources        = builder.includeResources;
    this.includePrivateResources = builder.includePrivateResources;
    this.updateItemtype          = builder.updateItemtype;
    this.destinationItemType     = builder.destinationItemType;
  }

  /**
   * Each setter stores its argument and returns this same builder so calls can be chained. A field
   * that is never set keeps its Java default: null for the strings and false for the flags. So new
   * Builder().build() gives an object whose getters all return null or false.
   */
  public static class Builder {
    private String targetUsername;
    private String title;
    private String folder;
    private String tags;
    private boolean preserveShares;
    private boolean includeResources;
    private boolean includePrivateResources;
    private boolean updateItemtype;
    private String destinationItemType;

    public Builder() {
    }

    public CopyItemOptions.Builder targetUsername(final String targetUsername) {
      this.targetUsername = targetUsername;
      return this;
    }

    public CopyItemOptions.Builder title(final String title) {
      this.title = title;
      return this;
    }

    public CopyItemOptions.Builder folder(final String folder) {
      this.folder = folder;
      return this;
    }

    public CopyItemOptions.Builder tags(final String tags) {
      this.tags = tags;
      return this;
    }

    public CopyItemOptions.Builder preserveShares(final boolean preserveShares) {
      this.preserveShares = preserveShares;
      return this;
    }

    public CopyItemOptions.Builder includeResources(final boolean includeResources) {
      this.includeResources = includeResources;
      return this;
    }

    public CopyItemOptions.Builder includePrivateResources(final boolean includePrivateResources) {
      this.includePrivateResources = includePrivateResources;
      return this;
    }

    public CopyItemOptions.Builder updateItemtype(final boolean updateItemtype) {
      this.updateItemtype = updateItemtype;
      return this;
    }

    public CopyItemOptions.Builder destinationItemType(final String destinationItemType) {
      this.destinationItemType = destinationItemType;
      return this;
    }

    /**
     * This can be called more than once, and each call takes a snapshot of the current values. For
     * example, build(), then title("B"), then build() again gives two separate objects, and only
     * the second one has the title "B".
     */
    public CopyItemOptions build() {
      return new CopyItemOptions(this);
    }
  }

  public String getTargetUsername() {
    return targetUsername;
  }

  public String getTitle() {
    return title;
  }

  public String getFolder() {
    return folder;
  }

  public String getTags() {
    return tags;
  }

  public boolean isPreserveShares() {
    return preserveShares;
  }

  public boolean isIncludeResources() {
    return includeResources;
  }

  public boolean isIncludePrivateResources() {
    return includePrivateResources;
  }

  public boolean isUpdateItemtype() {
    return updateItemtype;
  }

  public String getDestinationItemType() {
    return destinationItemType;
  }
}

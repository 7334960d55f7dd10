package com.esri.gw.index.config;

/**
 * A field copied from another field of the schema, indexed its own way.
 */
public class ShadowFieldDescriptor extends FieldDescriptor {
  private final FieldDescriptor sourceField;
  private ShadowType type;

  public ShadowFieldDescriptor(FieldDescriptor sourceField, String name) {
    super(name);
    this.sourceField = sourceField;
  }

  public FieldDescriptor getSourceField() {
    return sourceField;
  }

  public ShadowType getType() {
    return type;
  }

  public void setType(ShadowType type) {
    this.type = type;
  }
}

/*
 * Models a KML style as up to six optional sub-style nodes (icon, label, line, poly, balloon and
 * list), on top of the id and targetId handled by StyleSelector. clone, override and isEquals each
 * walk the six nodes in turn and hand the per-node work to that node's own clone, override or
 * isEquals. override merges a second Style into this one in place: a node this Style lacks is
 * taken over from the other, and a node it has is merged with the other's node. The static
 * KmlObject.alwaysMerge flag changes what override does when it takes over a node.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.node.BalloonStyleNode;
import com.esri.gw.tools.kml.node.IconStyleNode;
import com.esri.gw.tools.kml.node.LabelStyleNode;
import com.esri.gw.tools.kml.node.LineStyleNode;
import com.esri.gw.tools.kml.node.ListStyleNode;
import com.esri.gw.tools.kml.node.PolyStyleNode;

/**
 * Style class represents &lt;Style&gt; section in KML.
 */
public class Style extends StyleSelector {
    /**
     * Any of these six fields may be null, meaning that sub-style is absent; clone, override and
     * isEquals each test for null before using a node.
     */
    private IconStyleNode iconStyle;
    private LabelStyleNode labelStyle;
    private LineStyleNode lineStyle;
    private PolyStyleNode polyStyle;
    private BalloonStyleNode balloonStyle;
    private ListStyleNode listStyle;

    public IconStyleNode getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyleNode iconStyle) {
        this.iconStyle = iconStyle;
    }

    public LabelStyleNode getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(LabelStyleNode labelStyle) {
        this.labelStyle = labelStyle;
    }

    public PolyStyleNode getPolyStyle() {
        return polyStyle;
    }

    public void setPolyStyle(PolyStyleNode polyStyle) {
        this.polyStyle = polyStyle;
    }

    public BalloonStyleNode getBalloonStyle() {
        return balloonStyle;
    }

    public void setBalloonStyle(BalloonStyleNode balloonStyle) {
        this.balloonStyle = balloonStyle;
    }

    public ListStyleNode getListStyle() {
        return listStyle;
    }

    public void setListStyle(ListStyleNode listStyle) {
        this.listStyle = listStyle;
    }

    public LineStyleNode getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyleNode lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * id and targetId are passed through as they are, while each non-null node is replaced by its
     * own clone, so changing a node on the copy does not reach this Style's node; a null node
     * stays null on the copy.
     */
    @Override
    public Style clone() {
        Style obj = new Style();
        obj.setId(this.getId());
        obj.setTargetId(this.getTargetId());
        if (iconStyle != null) {
            obj.setIconStyle(iconStyle.clone());
        }
        if (labelStyle != null) {
            obj.setLabelStyle(labelStyle.clone());
        }
        if (lineStyle != null) {
            obj.setLineStyle(lineStyle.clone());
        }
        if (polyStyle != null) {
            obj.setPolyStyle(polyStyle.clone());
        }
        if (balloonStyle != null) {
            obj.setBalloonStyle(balloonStyle.clone());
        }
        if (listStyle != null) {
            obj.setListStyle(listStyle.clone());
        }
        return obj;
    }

    /**
     * A null overrides does nothing. For each node: if this Style has none, it takes the other
     * Style's node as the same instance, not a copy, so later changes through either Style show in
     * both; if it has one, that node's override gets the other's node, even when that is null.
     * Example: this has lineStyle L1 and no icon, overrides has icon I2 and line L2; afterwards
     * iconStyle is I2 itself and L1.override(L2) has run.
     */
    public void override(final Style overrides) {
        if (overrides != null) {

            if (this.iconStyle == null) {
                this.iconStyle = overrides.iconStyle;
                // With alwaysMerge set, the node just taken over has override called on it with
                // that same node as the argument.
                if (KmlObject.alwaysMerge) {
                    iconStyle.override(overrides.iconStyle);
                }
            } else {
                iconStyle.override(overrides.iconStyle);
            }

            if (this.labelStyle == null) {
                this.labelStyle = overrides.labelStyle;
                if (KmlObject.alwaysMerge) {
                    labelStyle.override(overrides.labelStyle);
                }
            } else {
                labelStyle.override(overrides.labelStyle);
            }

            if (this.lineStyle == null) {
                this.lineStyle = overrides.lineStyle;
                if (KmlObject.alwaysMerge) {
                    lineStyle.override(overrides.lineStyle);
                }
            } else {
                lineStyle.override(overrides.lineStyle);
            }

            if (this.polyStyle == null) {
                this.polyStyle = overrides.polyStyle;
                if (KmlObject.alwaysMerge) {
                    polyStyle.override(overrides.polyStyle);
                }
            } else {
                polyStyle.override(overrides.polyStyle);
            }

            if (this.balloonStyle == null) {
                this.balloonStyle = overrides.balloonStyle;
                if (KmlObject.alwaysMerge) {
                    balloonStyle.override(overrides.balloonStyle);
                }
            } else {
                balloonStyle.override(overrides.balloonStyle);
            }

            if (this.listStyle == null) {
                this.listStyle = overrides.listStyle;
                if (KmlObject.alwaysMerge) {
                    listStyle.override(overrides.listStyle);
                }
            } else {
                listStyle.override(overrides.listStyle);
            }

        }
    }

    /**
     * Compares the six nodes in the fixed order icon, label, line, poly, balloon, list and returns
     * false at the first mismatch; id and targetId are not compared, so two Styles with different
     * ids but matching nodes count as equal. obj must not be null.
     */
    public boolean isEquals(final Style obj) {
        IconStyleNode iconStyle0 = this.getIconStyle();
        IconStyleNode iconStyle1 = obj.getIconStyle();
        // Exactly one side being null means one Style has this sub-style and the other lacks it;
        // two nulls count as a match and fall through.
        if ((iconStyle0 != null && iconStyle1 == null) || (iconStyle0 == null && iconStyle1 != null)) {
            return false;
        }
        // Reached only when both nodes exist, so the node's own isEquals decides.
        if (iconStyle0 != null && iconStyle1 != null && !iconStyle0.isEquals(iconStyle1)) {
            return false;
        }

        LabelStyleNode labelStyle0 = this.getLabelStyle();
        LabelStyleNode labelStyle1 = obj.getLabelStyle();
        if ((labelStyle0 != null && labelStyle1 == null) || (labelStyle0 == null && labelStyle1 != null)) {
            return false;
        }
        if (labelStyle0 != null && labelStyle1 != null && !labelStyle0.isEquals(labelStyle1)) {
            return false;
        }

        LineStyleNode lineStyle0 = this.getLineStyle();
        LineStyleNode lineStyle1 = obj.getLineStyle();
        if ((lineStyle0 != null && lineStyle1 == null) || (lineStyle0 == null && lineStyle1 != null)) {
            return false;
        }
        if (lineStyle0 != null && lineStyle1 != null && !lineStyle0.isEquals(lineStyle1)) {
            return false;
        }

        PolyStyleNode polyStyle0 = this.getPolyStyle();
        PolyStyleNode polyStyle1 = obj.getPolyStyle();
        if ((polyStyle0 != null && polyStyle1 == null) || (polyStyle0 == null && polyStyle1 != null)) {
            return false;
        }
        if (polyStyle0 != null && polyStyle1 != null && !polyStyle0.isEquals(polyStyle1)) {
            return false;
        }

        BalloonStyleNode ballonStyle0 = this.getBalloonStyle();
        BalloonStyleNode ballonStyle1 = obj.getBalloonStyle();
        if ((ballonStyle0 != null && ballonStyle1 == null) || (ballonStyle0 == null && ballonStyle1 != null)) {
            return false;
        }
        if (ballonStyle0 != null && ballonStyle1 != null && !ballonStyle0.isEquals(ballonStyle1)) {
            return false;
        }

        ListStyleNode listStyle0 = this.getListStyle();
        ListStyleNode listStyle1 = obj.getListStyle();
        if ((listStyle0 != null && listStyle1 == null) || (listStyle0 == null && listStyle1 != null)) {
            return false;
        }
        if (listStyle0 != null && listStyle1 != null && !listStyle0.isEquals(listStyle1)) {
            return false;
        }

        return true;
    }
}

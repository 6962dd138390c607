/*
 * Holds one row of the tree list shown by TreeViewAdapter: display text, pole count, place in the
 * tree and expansion state. Only isExpanded can change after construction.
 * TreeViewItemClickListener flips it and uses level, id and parentId to insert or remove rows.
 */
package com.tortelin.evmotorist.model;

import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

/**
 * One node of the charge-pole tree: level 0 city, 1 district, 2 homebase, 3 charge pole. Nodes
 * are linked by id and parentId (-1 for a top-level node).
 */
public class ModelElement {

    ModelHomebase homebase;
    ModelChargePole chargePole;
    String contentText;
    int chargePoleCount;
    /**
     * Collapsing removes the following rows whose level is greater than this one, so every
     * descendant row must have a higher level than its ancestor.
     */
    int level;
    int id;
    /**
     * A child is any element of the full data whose parentId equals this id, inserted in the order
     * the full data holds them.
     */
    int parentId;
    /**
     * Decides whether a tap toggles the row at all; with false the tap is ignored, even if other
     * nodes name this id as parent.
     */
    boolean hasChildren;
    boolean isExpanded;

    public ModelElement(ModelHomebase homebase, ModelChargePole chargePole, String contentText,
            int chargePoleCount, int level, int id, int parentId, boolean hasChildren, boolean isExpanded) {
        this.homebase = homebase;
        this.chargePole = chargePole;
        this.contentText = contentText;
        this.chargePoleCount = chargePoleCount;
        this.level = level;
        this.id = id;
        this.parentId = parentId;
        this.hasChildren = hasChildren;
        this.isExpanded = isExpanded;
    }

    public ModelHomebase getHomebase() {
        return homebase;
    }

    public ModelChargePole getChargePole() {
        return chargePole;
    }

    public String getContentText() {
        return contentText;
    }

    public int getChargePoleCount() {
        return chargePoleCount;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

}

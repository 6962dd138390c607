/*
 * Holds a district as an id and name with an optional parent district, forming a chain upward;
 * dump prints the whole chain by recursing into parents, while toString gives only the name.
 */
package com.tortelin.evmotorist.model;

public class ModelDistrict {
    int id;
    String name;
    ModelDistrict parent;

    public ModelDistrict () {}

    public ModelDistrict (int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId (int id) {
        this.id = id;
    }

    public void setId () {
        this.id = id;
    }

    public int getId () {return id;}

    public void setName (String name) {
        this.name = name;
    }

    public void setName () {
        this.name = name;
    }

    public String getName () {return name;}

    public void setParent (ModelDistrict district) {
        this.parent = district;
    }

    public ModelDistrict getParent () {return parent; }

    /**
     * A district with a parent prints the parent's full dump nested as its third field; without
     * one, that field is empty.
     */
    public String dump () {
        String ret = String.format("[ModelDistrict %d, %s, %s]", id, name, parent != null ? parent.dump(): "");

        return ret;
    }

    @Override
    public String toString() {
        return name;
    }
}

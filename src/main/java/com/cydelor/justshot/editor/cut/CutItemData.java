/*
 * Holds data for one cut layer (id, name, order, type and scale), so that CutLayer can copy it
 * when a layer is duplicated.
 */
package com.cydelor.justshot.editor.cut;

public class CutItemData {
    private int id;
    private String name;
    private int order;
    private int type;
    private float scale;

    public CutItemData() {
    }

    public String getName() {
        return name;
    }

    public float getScale() {
        return scale;
    }

    public int getOrder() {
        return order;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * A record made by this constructor starts with type and order at 0, and its scale keeps the
     * float default of 0.
     */
    public CutItemData(int id, String name) {
        this.id = id;
        this.name = name;
        this.type = 0;
        this.order = 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies all five fields into a new object, so a duplicated layer can change its order or
     * scale without touching the source layer's data.
     */
    @Override
    protected CutItemData clone() {
        CutItemData clone = new CutItemData();
        clone.id = this.id;
        clone.name = this.name;
        clone.order = this.order;
        clone.type = this.type;
        clone.scale = this.scale;
        return clone;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}

package com.pelvavex.Object;

/**
 * A colour of the colorArray array ("#RRGGBB") and whether it is the chosen one.
 */
public class ColorModel {
    public String color;
    public boolean isSelected;

    public ColorModel(String color, boolean isSelected) {
        this.color = color;
        this.isSelected = isSelected;
    }
}

package com.pelvavex.Object;

/**
 * A font of the FontFamily array (its asset path) and whether it is the chosen one.
 */
public class FontModel {
    public String font;
    public boolean isSelected;

    public FontModel(String font, boolean isSelected) {
        this.font = font;
        this.isSelected = isSelected;
    }
}

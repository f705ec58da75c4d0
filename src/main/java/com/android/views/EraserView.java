package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SKELETON: to be written.
 */
public class EraserView extends ImageView {

    /** One erase step. */
    public static class Step {
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManual_Erase(boolean manual) {}
    public void setAuto_Erase(boolean auto) {}
    public void setFlag_zoom(boolean zoom) {}
    public boolean isManualErase() { return false; }
    public boolean isAutoErase() { return false; }
    public void setBrushSize(int size) {}
    public void sethresoldSize(int size) {}
    public void setOffsetDistanceSize(int offset) {}
    public void undo() {}
    public void redo() {}
    public void reset() {}
    public void prepareForSave() {}
}

package com.android.objects;

/**
 * One background on the content server, as its category answer lists it.
 */
public class ImageData {
    public String name;
}

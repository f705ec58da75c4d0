package com.android.objects;

import java.util.ArrayList;

/**
 * The content server's answer to a category request: statuscode 1 with images, 2 with images
 * and ads removed, 0 when the page is empty, 3 when there is no service.
 */
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}

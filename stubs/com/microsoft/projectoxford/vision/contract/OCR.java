/* Stand-in for the Computer Vision client library: an OCR result (see VisionServiceRestClient). */
package com.microsoft.projectoxford.vision.contract;

import java.util.List;

public class OCR {
    public String language;
    public float textAngle;
    public String orientation;
    public List<Region> regions;
}

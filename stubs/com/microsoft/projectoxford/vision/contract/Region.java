/* Stand-in for the Computer Vision client library: a text region of an OCR result. */
package com.microsoft.projectoxford.vision.contract;

import java.util.List;

public class Region {
    public String boundingBox;
    public List<Line> lines;
}

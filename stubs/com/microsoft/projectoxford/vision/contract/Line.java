/* Stand-in for the Computer Vision client library: a text line of an OCR result. */
package com.microsoft.projectoxford.vision.contract;

import java.util.List;

public class Line {
    public String boundingBox;
    public List<Word> words;
}

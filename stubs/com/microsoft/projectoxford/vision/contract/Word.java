/* Stand-in for the Computer Vision client library: a word of an OCR result. */
package com.microsoft.projectoxford.vision.contract;

public class Word {
    public String boundingBox;
    public String text;
}

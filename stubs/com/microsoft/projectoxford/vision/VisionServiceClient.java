/*
 * Stand-in for the Computer Vision client library (com.microsoft.projectoxford.vision): only the OCR
 * call that module.picturetranslate.activity.RecognizeActivity makes.
 */
package com.microsoft.projectoxford.vision;

import com.microsoft.projectoxford.vision.a.b_2;
import com.microsoft.projectoxford.vision.contract.OCR;

import java.io.IOException;
import java.io.InputStream;

public interface VisionServiceClient {
    OCR recognizeText(InputStream image, String languageCode, boolean detectOrientation) throws b_2, IOException;
}

/*
 * Stand-in for the Computer Vision client library (com.microsoft.projectoxford.vision): OCR without a
 * service. The text "in" the picture is the one that the run hands beside the image, in the UTF-8 text
 * file named by the system property "ocr.transcript": one text line per line, laid out top to bottom
 * as one region, words split at spaces, boxes as "left,top,width,height". A language code "unk" is
 * detected from the text (Chinese or English). A missing transcript is the service's error; an empty
 * one, a picture without text.
 */
package com.microsoft.projectoxford.vision;

import com.microsoft.projectoxford.vision.a.b_2;
import com.microsoft.projectoxford.vision.contract.Line;
import com.microsoft.projectoxford.vision.contract.OCR;
import com.microsoft.projectoxford.vision.contract.Region;
import com.microsoft.projectoxford.vision.contract.Word;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class VisionServiceRestClient implements VisionServiceClient {
    private static final int LINE_HEIGHT = 40;
    private static final int CHAR_WIDTH = 20;

    /**
     * The key is dropped here; the library's client keeps it and sends it with each request to the
     * service.
     */
    public VisionServiceRestClient(String subscriptionKey) {
    }

    @Override
    public OCR recognizeText(InputStream image, String languageCode, boolean detectOrientation) throws b_2, IOException {
        // Only one byte of the image is read; the library's client uploads the whole stream to the
        // service.
        if (image == null || image.read() < 0) throw new b_2("InvalidImageFormat");
        String file = System.getProperty("ocr.transcript");
        if (file == null || !new File(file).isFile()) throw new b_2("InternalServerError");
        String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        OCR ocr = new OCR();
        ocr.language = languageCode == null || languageCode.equalsIgnoreCase("unk")
                ? (text.matches("(?s).*[\u4e00-\u9fa5].*") ? "zh-Hans" : "en") : languageCode;
        // detectOrientation is ignored and both values are fixed; the service works them out from
        // the picture.
        ocr.textAngle = 0f;
        ocr.orientation = "Up";
        ocr.regions = new ArrayList<>();
        Region region = new Region();
        region.lines = new ArrayList<>();
        int top = 0;
        int widest = 0;
        for (String lineText : text.split("\r?\n")) {
            if (lineText.trim().isEmpty()) continue;
            Line line = new Line();
            line.words = new ArrayList<>();
            int left = 0;
            for (String w : lineText.trim().split("\\s+")) {
                Word word = new Word();
                word.text = w;
                word.boundingBox = left + "," + top + "," + (w.length() * CHAR_WIDTH) + "," + LINE_HEIGHT;
                line.words.add(word);
                left += (w.length() + 1) * CHAR_WIDTH;
            }
            line.boundingBox = "0," + top + "," + (left - CHAR_WIDTH) + "," + LINE_HEIGHT;
            widest = Math.max(widest, left - CHAR_WIDTH);
            region.lines.add(line);
            top += LINE_HEIGHT;
        }
        region.boundingBox = "0,0," + widest + "," + top;
        if (!region.lines.isEmpty()) ocr.regions.add(region);
        return ocr;
    }
}

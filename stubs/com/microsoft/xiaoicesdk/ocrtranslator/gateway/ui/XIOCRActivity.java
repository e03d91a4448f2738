package com.microsoft.xiaoicesdk.ocrtranslator.gateway.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's picture-translation (OCR) SDK screen, which the home page's camera
 * button opens. No OCR service can be had here: the screen only says so.
 */
public class XIOCRActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Picture translation is not available.");
        setContentView(text);
    }
}

package com.microsoft.xiaoicesdk.conversation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's chat-bot SDK screen (the learning tab's AI studio). No chat service can
 * be had here: the screen only says so.
 */
public class XIConversationChatPage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("The chat service is not available.");
        setContentView(text);
    }
}

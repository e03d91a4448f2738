package com.microsoft.xiaoicesdk.conversation.ui.view;

import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationChatPageConfig;

/**
 * Stand-in for the maker's chat-bot SDK: holds the chat page settings for XIConversationChatPage.
 */
public class XIConversationChatView {
    private static XIConversationChatPageConfig config;

    public static void setXIConversationChatPageConfig(XIConversationChatPageConfig pageConfig) {
        config = pageConfig;
    }

    public static XIConversationChatPageConfig getXIConversationChatPageConfig() {
        return config;
    }
}

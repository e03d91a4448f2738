package com.microsoft.xiaoicesdk.conversation.common.bean;

/**
 * Stand-in for the maker's chat-bot SDK: the settings of its chat page, as the app sets them.
 */
public class XIConversationChatPageConfig {
    public boolean guidePageIsShow;
    public boolean firstOpenSignal;
    public String rightHeadIconPath;
    public int rightHeadIconId;

    public void setChatPageGuidePageIsShow(boolean show) {
        guidePageIsShow = show;
    }

    public void setChatPageFirstOpenSignal(boolean first) {
        firstOpenSignal = first;
    }

    public void setChatPageRightHeadIconPath(String path) {
        rightHeadIconPath = path;
    }

    public void setChatPageRightHeadIconId(int id) {
        rightHeadIconId = id;
    }
}

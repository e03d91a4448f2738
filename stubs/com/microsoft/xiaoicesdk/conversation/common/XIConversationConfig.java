package com.microsoft.xiaoicesdk.conversation.common;

import java.util.UUID;

/**
 * Stand-in for the maker's chat-bot SDK configuration: keeps the device id the app hands it.
 */
public class XIConversationConfig {
    private static UUID deviceId;

    public static void setXIConversationConfig(UUID id) {
        deviceId = id;
    }

    public static UUID getDeviceId() {
        return deviceId;
    }
}

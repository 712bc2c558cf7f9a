/*
 * A static flag makes init run its body once per process, whichever instance calls it; later calls
 * do nothing.
 */
package com.ralvodor.module.chatting.semantic;

import com.ralvodor.util.LogUtils;

/**
 * 智能聊天的语义匹配；主页启动时初始化一次。
 */
public class SemanticMatcher {

    private static boolean initialized;

    public void init() {
        if (!initialized) {
            initialized = true;
            LogUtils.debug("SemanticMatcher initialized");
        }
    }
}

/*
 * Lazily created singleton: the holder class loads on the first getInstance. It keeps the ordered
 * IntentProvider list, and getHandlers returns that live list, so callers register a provider by
 * adding to it.
 */
package com.cydelor.common.push.pushCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息Intent处理器的注册类
 */
public class PushRegistry {

    public static PushRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private List<IntentProvider> handlers = new ArrayList<>();

    public List<IntentProvider> getHandlers() {
        return handlers;
    }

    private static class InstanceHolder {

        private static PushRegistry INSTANCE = new PushRegistry();

    }

}

/*
 * Keeps one process-wide map from action type to its latest callback; registering again for a type
 * replaces the earlier callback.
 */
package com.galvirix.sdk.callback;

import com.galvirix.sdk.iface.IResponse;

import java.util.EnumMap;
import java.util.Map;

/**
 * @Description: 回调登记处，插件广播的结果由PluginReceiver从这里取回调
 */
public class CallbackRegistry {
    private static final CallbackRegistry instance = new CallbackRegistry();
    private final Map<ActionType, IResponse<?>> callbacks = new EnumMap<>(ActionType.class);

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public void register(ActionType type, IResponse<?> callback) {
        callbacks.put(type, callback);
    }

    @SuppressWarnings("unchecked")
    public <T> IResponse<T> getCallback(ActionType type) {
        // Returns null for an unregistered type. The cast is unchecked, so a T that differs from
        // the registered type only fails later, where the data is used.
        return (IResponse<T>) callbacks.get(type);
    }
}

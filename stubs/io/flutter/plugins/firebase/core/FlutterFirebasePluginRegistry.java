// Stand-in for the firebase_core Flutter plugin's registry of Firebase plugins (not served by any registry here).
package io.flutter.plugins.firebase.core;

import apps.AppInstance;
import java.util.HashMap;
import java.util.Map;
import tasks.CompletionSource;

public final class FlutterFirebasePluginRegistry {
    private static final Map<String, FlutterFirebasePlugin> plugins = new HashMap<>();

    public static synchronized void registerPlugin(String channelName, FlutterFirebasePlugin plugin) {
        plugins.put(channelName, plugin);
    }

    /** Completes {@code source} with the constants of every registered plugin for {@code app}, by channel name. */
    public static void getPluginConstantsForFirebaseApp(AppInstance app, CompletionSource<Object> source) {
        // Runs on the caller's thread, while firebase_core gathers each plugin's constants on its
        // cached thread pool.
        Map<String, Object> constants = new HashMap<>();
        try {
            synchronized (FlutterFirebasePluginRegistry.class) {
                for (Map.Entry<String, FlutterFirebasePlugin> e : plugins.entrySet()) {
                    constants.put(e.getKey(), e.getValue().getPluginConstantsForFirebaseApp(app));
                }
            }
        } catch (Exception e) {
            source.setException(e);
            return;
        }
        source.setResult(constants);
    }
}

// Stand-in for the firebase_core Flutter plugin's FlutterFirebasePlugin interface (not served by any registry here).
package io.flutter.plugins.firebase.core;

import apps.AppInstance;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Constants come back directly here, not wrapped in a Task as in firebase_core.
 */
public interface FlutterFirebasePlugin {
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /** The constants this plugin hands to Dart for {@code app}. */
    Map<String, Object> getPluginConstantsForFirebaseApp(AppInstance app);
}

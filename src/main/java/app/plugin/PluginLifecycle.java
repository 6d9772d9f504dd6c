/*
 * Defines the contract for a plugin that is attached to and detached from an engine, with context,
 * messenger, surface registry and component handed over together in one binding whose fields are
 * final.
 */
package app.plugin;

import android.content.Context;

public interface PluginLifecycle {

  /** Binding state for {@link PluginLifecycle#onAttachedToEngine(PluginBinding)} */
  final class PluginBinding {
    public final Context context;
    public final messaging.PigeonChannel messenger;
    public final rendering.SurfaceRegistry registry;
    public final PluginComponent component;

    public PluginBinding(
            Context context,
            messaging.PigeonChannel messenger,
            rendering.SurfaceRegistry registry,
            PluginComponent component) {
      this.context = context;
      this.messenger = messenger;
      this.registry = registry;
      this.component = component;
    }
  }
  /**
   * Declares no methods; it only gives the binding's component field a type.
   */
  interface PluginComponent {}

  void onAttachedToEngine(PluginBinding binding);

  void onDetachedFromEngine(PluginBinding binding);

}

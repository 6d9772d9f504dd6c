package rendering

/** The engine's registry of drawing surfaces; no plugin here draws one. */
class SurfaceRegistry

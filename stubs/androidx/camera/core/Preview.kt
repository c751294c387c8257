// Stand-in for CameraX's Preview (androidx.camera:camera-core), which is not served here: only
// the type of a preview's surface provider.
package androidx.camera.core

class Preview {
    /** Provides the surface a camera preview is drawn on. */
    interface SurfaceProvider
}

/*
 * Callbacks a renderer implements to react to surface creation, size changes and each frame drawn
 * on a Canvas.
 */
package androidplatform;

import android.graphics.Canvas;

/**
 * The game engine's renderer
 *
 */
public interface GmRenderer
{
  void onSurfaceCreated();

  void onSurfaceChanged(int width, int height);

  void onDrawFrame(Canvas canvas);
}

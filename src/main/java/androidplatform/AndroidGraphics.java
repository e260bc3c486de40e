package androidplatform;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmGraphics;
import gameengine.graphics.GmPaint;

/**
 * Graphics of the game view. Each frame the view hands its Canvas to onDrawFrame, which wraps it
 * in the shared AndroidGmCanvas, runs the posted runnables and renders the application listener.
 */
public class AndroidGraphics implements GmGraphics, GmRenderer
{
  private final AndroidApplication app;
  private final AndroidGmCanvas gmCanvas = new AndroidGmCanvas();
  private final AndroidGmPaint gmPaint = new AndroidGmPaint();

  private int width;
  private int height;
  private float deltaTime = 0;
  /** System.nanoTime() of the previous frame, 0 before the first frame after a (re)start. */
  private long lastFrameTime = 0;

  public AndroidGraphics(AndroidApplication app)
  {
    this.app = app;
    // Until the view is laid out, the size is the display's.
    DisplayMetrics metrics = app.getResources().getDisplayMetrics();
    width = metrics.widthPixels;
    height = metrics.heightPixels;
  }

  @Override
  public int getWidth()
  {
    return width;
  }

  @Override
  public int getHeight()
  {
    return height;
  }

  @Override
  public float getDeltaTime()
  {
    return deltaTime;
  }

  @Override
  public GmCanvas getGmCanvas()
  {
    return gmCanvas;
  }

  @Override
  public GmPaint getGmPaint()
  {
    return gmPaint;
  }

  @Override
  public void onSurfaceCreated()
  {
    lastFrameTime = 0;
  }

  /** Records the view's new size and passes it to the listener. */
  @Override
  public void onSurfaceChanged(int width, int height)
  {
    this.width = width;
    this.height = height;
    app.resizeListener(width, height);
  }

  /**
   * Draws one frame: the delta time is the time since the previous frame (0 for the first one),
   * then the posted runnables run and the listener renders onto canvas.
   */
  @Override
  public void onDrawFrame(Canvas canvas)
  {
    long time = System.nanoTime();
    deltaTime = lastFrameTime == 0 ? 0 : (time - lastFrameTime) / 1000000000.0f;
    lastFrameTime = time;

    gmCanvas.setCanvas(canvas);
    try
    {
      app.executeRunnables();
      app.renderListener();
    }
    finally
    {
      gmCanvas.setCanvas(null);
    }
  }

  /** Makes the next frame's delta time 0, e.g. after the activity was paused. */
  void resetDeltaTime()
  {
    lastFrameTime = 0;
  }
}

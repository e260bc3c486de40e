package androidplatform;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * The View the game is drawn in. Each onDraw draws a frame through the renderer and, while
 * rendering is on, asks for the next frame. Touch events go to the application's input.
 */
@SuppressLint("ViewConstructor")
public class AndroidGameView extends View
{
  private final GmRenderer renderer;
  private final AndroidInput input;
  private boolean rendering = true;

  public AndroidGameView(AndroidApplication app, GmRenderer renderer, AndroidInput input)
  {
    super(app);
    this.renderer = renderer;
    this.input = input;
    setFocusable(true);
    setFocusableInTouchMode(true);
    renderer.onSurfaceCreated();
  }

  /** Turns continuous drawing on (the next frame is requested) or off. */
  public void setRendering(boolean rendering)
  {
    this.rendering = rendering;
    if (rendering)
      postInvalidateOnAnimation();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    renderer.onSurfaceChanged(w, h);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    renderer.onDrawFrame(canvas);
    if (rendering)
      postInvalidateOnAnimation();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    input.onTouch(event);
    return true;
  }
}

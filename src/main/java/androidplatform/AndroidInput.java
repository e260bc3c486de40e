package androidplatform;

import android.view.MotionEvent;

import gameengine.input.Input;
import gameengine.input.InputProcessor;

/**
 * Touch state of the game view. The touch handler feeds each pointer's events in through
 * touchDown, touchDragged and touchUp; they update the pointer's position and delta and are passed
 * at once (on the UI thread) to the input processor.
 */
public class AndroidInput implements Input
{
  /** Pointers tracked; events of higher pointer ids are dropped. */
  static final int MAX_POINTERS = 20;

  private final int[] touchX = new int[MAX_POINTERS];
  private final int[] touchY = new int[MAX_POINTERS];
  private final int[] deltaX = new int[MAX_POINTERS];
  private final int[] deltaY = new int[MAX_POINTERS];
  private final boolean[] touched = new boolean[MAX_POINTERS];

  private final AndroidTouchHandler touchHandler;
  private InputProcessor processor;

  public AndroidInput(AndroidApplication app)
  {
    touchHandler = new AndroidMultiTouchHandler();
  }

  /** Called by the game view for each of its touch events. */
  public void onTouch(MotionEvent event)
  {
    touchHandler.onTouch(event, this);
  }

  void touchDown(int x, int y, int pointer)
  {
    if (pointer < 0 || pointer >= MAX_POINTERS)
      return;
    touchX[pointer] = x;
    touchY[pointer] = y;
    deltaX[pointer] = 0;
    deltaY[pointer] = 0;
    touched[pointer] = true;
    InputProcessor p = processor;
    if (p != null)
      p.touchDown(x, y, pointer, 0);
  }

  void touchDragged(int x, int y, int pointer)
  {
    if (pointer < 0 || pointer >= MAX_POINTERS || !touched[pointer])
      return;
    deltaX[pointer] = x - touchX[pointer];
    deltaY[pointer] = y - touchY[pointer];
    touchX[pointer] = x;
    touchY[pointer] = y;
    InputProcessor p = processor;
    if (p != null)
      p.touchDragged(x, y, pointer);
  }

  void touchUp(int x, int y, int pointer)
  {
    if (pointer < 0 || pointer >= MAX_POINTERS || !touched[pointer])
      return;
    deltaX[pointer] = x - touchX[pointer];
    deltaY[pointer] = y - touchY[pointer];
    touchX[pointer] = x;
    touchY[pointer] = y;
    touched[pointer] = false;
    InputProcessor p = processor;
    if (p != null)
      p.touchUp(x, y, pointer, 0);
  }

  @Override
  public int getX()
  {
    return touchX[0];
  }

  @Override
  public int getX(int pointer)
  {
    return touchX[pointer];
  }

  @Override
  public int getDeltaX(int pointer)
  {
    return deltaX[pointer];
  }

  @Override
  public int getY()
  {
    return touchY[0];
  }

  @Override
  public int getY(int pointer)
  {
    return touchY[pointer];
  }

  @Override
  public int getDeltaY(int pointer)
  {
    return deltaY[pointer];
  }

  @Override
  public boolean isTouched(int pointer)
  {
    return pointer >= 0 && pointer < MAX_POINTERS && touched[pointer];
  }

  @Override
  public void setInputProcessor(InputProcessor processor)
  {
    this.processor = processor;
  }

  @Override
  public InputProcessor getInputProcessor()
  {
    return processor;
  }
}

/*
 * Routes each MotionEvent to AndroidInput's touchDown, touchDragged or touchUp, once per affected
 * pointer, with coordinates truncated to whole pixels; AndroidInput drops pointer ids outside its
 * range.
 */
package androidplatform;

import android.view.MotionEvent;

/**
 * Turns Android motion events into touch events per pointer; the pointer number is Android's
 * pointer id, which stays the same while the finger is down.
 */
public class AndroidMultiTouchHandler implements AndroidTouchHandler
{
  @Override
  public void onTouch(MotionEvent event, AndroidInput input)
  {
    int action = event.getActionMasked();
    // The action index names the pointer that went down or up; for ACTION_DOWN and ACTION_UP it is
    // 0, the only pointer.
    int index = event.getActionIndex();

    switch (action)
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_POINTER_DOWN:
      input.touchDown((int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
      break;

    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_POINTER_UP:
      input.touchUp((int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
      break;

    // A cancel ends every pointer in the event, so none stays marked as touched.
    case MotionEvent.ACTION_CANCEL:
      for (int i = 0; i < event.getPointerCount(); i++)
        input.touchUp((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
      break;

    // A move event carries every pointer that is down, so each gets a drag.
    case MotionEvent.ACTION_MOVE:
      for (int i = 0; i < event.getPointerCount(); i++)
        input.touchDragged((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
      break;

    default:
      break;
    }
  }

  @Override
  public boolean supportsMultitouch(AndroidApplication app)
  {
    return app.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
  }
}

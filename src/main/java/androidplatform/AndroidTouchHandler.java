package androidplatform;

import android.view.MotionEvent;

/**
 * 
 * The Touch Event Handler For User Input
 * 
 */
public interface AndroidTouchHandler
{
  /**
   * Called per motion event to feed it into the input state.
   */
  void onTouch(MotionEvent event, AndroidInput input);

  /**
   * Reports whether this handler can track multiple pointers.
   */
  boolean supportsMultitouch(AndroidApplication app);
}

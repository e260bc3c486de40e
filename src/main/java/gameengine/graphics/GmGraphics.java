package gameengine.graphics;

/**
 * The drawing surface of the game: its size, the time between frames and the canvas and paint
 * that the screens draw the current frame with.
 */
public interface GmGraphics
{
	/** Width of the surface in pixels. */
	int getWidth();

	/** Height of the surface in pixels. */
	int getHeight();

	/** Seconds since the previous frame. */
	float getDeltaTime();

	/** The canvas of the frame being drawn. */
	GmCanvas getGmCanvas();

	/** A paint shared by the screens; callers restore what they change. */
	GmPaint getGmPaint();
}

package gameengine.input;

/**
 * Touch state of the pointers (fingers) and the processor that receives touch events. Pointer
 * indexes run from 0; coordinates are in pixels of the game view.
 */
public interface Input
{
	/** x of the first pointer. */
	int getX();

	int getX(int pointer);

	/** x moved by the pointer since its previous event. */
	int getDeltaX(int pointer);

	int getY();

	int getY(int pointer);

	int getDeltaY(int pointer);

	/** Whether the pointer is down now. */
	boolean isTouched(int pointer);

	/** Events are passed to this processor; null drops them. */
	void setInputProcessor(InputProcessor processor);

	InputProcessor getInputProcessor();
}

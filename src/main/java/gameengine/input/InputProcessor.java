/*
 * Receiver of key, touch, pointer-move and scroll events; each handler returns a boolean to its
 * caller.
 */
package gameengine.input;

public interface InputProcessor
{
	boolean keyDown(int keycode);

	boolean keyUp(int keycode);

	boolean keyTyped(char character);

	boolean touchDown(int x, int y, int pointer, int button);

	boolean touchUp(int x, int y, int pointer, int button);

	boolean touchDragged(int x, int y, int pointer);

	boolean touchMoved(int x, int y);

	boolean scrolled(int amount);
}

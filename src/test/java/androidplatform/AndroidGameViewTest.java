/*
 * Runs the engine under Robolectric with native graphics. StageActivity hands a StageGame to
 * initialize, and its StageScreen draws a FrameStage holding one red ImageActor over a blue
 * background. The first two tests build a fresh activity, then read the drawn window's pixels or
 * send taps to the game view and check what the stage and the actor received. The other two tests
 * check canvas filling, the texture factory and a Delay inside SeqRepeat directly, without an
 * activity.
 */
package androidplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import gameengine.Game;
import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.graphics.GmPaint;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.OnActionCompleted;
import gameengine.scenes.scenes2d.actions.Delay;
import gameengine.scenes.scenes2d.actions.SeqRepeat;
import gameengine.scenes.scenes2d.actions.Visibility;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * An AndroidApplication runs a Game whose screen draws a FrameStage holding one ImageActor: the
 * window shows the actor's texture at its position, and a tap on the game view there reaches the
 * actor through AndroidInput and the stage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidGameViewTest {

	/** The actor's rectangle in stage (= game view) pixels. */
	private static final int ACTOR_X = 40, ACTOR_Y = 30, ACTOR_W = 60, ACTOR_H = 50;

	@Test
	public void windowShowsTheStageActorAtItsPosition() {
		StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
		AndroidGameView view = activity.getGameView();
		assertSame(activity, GmEnter.app);
		// The view must be larger than the actor's rectangle, or the pixel probes below would fall
		// outside it.
		assertTrue(view.getWidth() > ACTOR_X + ACTOR_W && view.getHeight() > ACTOR_Y + ACTOR_H);
		// The view's size reached the screen through onSizeChanged -> resize.
		assertEquals(view.getWidth(), activity.game.screen.width);
		assertEquals(view.getHeight(), activity.game.screen.height);

		View decor = activity.getWindow().getDecorView();
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// frames > 0 shows that StageScreen.render ran at least once before the bitmap's pixels
		// are read.
		decor.draw(new Canvas(window));
		assertTrue(activity.game.screen.frames > 0);

		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Stage pixels equal view pixels, so the actor's window position is the view's offset plus
		// the actor's position: a view at (0, 24) puts its top-left corner at (40, 54).
		int left = at[0] + ACTOR_X, top = at[1] + ACTOR_Y;
		// Inside the actor: the texture's red.
		assertEquals(Color.RED, window.getPixel(left + 1, top + 1));
		// The probes sit 1 or 2 pixels inside each edge, and the blue probes below sit 1 or 2
		// pixels outside, so none of them lands on the edge itself.
		assertEquals(Color.RED, window.getPixel(left + ACTOR_W / 2, top + ACTOR_H / 2));
		assertEquals(Color.RED, window.getPixel(left + ACTOR_W - 2, top + ACTOR_H - 2));
		// Just outside it: the screen's blue background.
		assertEquals(Color.BLUE, window.getPixel(left - 2, top + ACTOR_H / 2));
		assertEquals(Color.BLUE, window.getPixel(left + ACTOR_W + 1, top + ACTOR_H / 2));
		assertEquals(Color.BLUE, window.getPixel(left + ACTOR_W / 2, top - 2));
		assertEquals(Color.BLUE, window.getPixel(left + ACTOR_W / 2, top + ACTOR_H + 1));
	}

	@Test
	public void tapOnTheGameViewReachesTheActor() {
		StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
		AndroidGameView view = activity.getGameView();
		StageScreen screen = activity.game.screen;

		// A tap beside the actor is not the actor's.
		tap(view, ACTOR_X + ACTOR_W + 10, ACTOR_Y + 10);
		assertNull(screen.stage.lastTouchedChild);
		assertTrue(screen.clicked.isEmpty());

		// Tapping at (70, 55) hits the centre of the rectangle from (40, 30) to (100, 80).
		tap(view, ACTOR_X + ACTOR_W / 2, ACTOR_Y + ACTOR_H / 2);
		assertSame(screen.image, screen.stage.lastTouchedChild);
		assertEquals(1, screen.clicked.size());
		assertSame(screen.image, screen.clicked.get(0));
		// AndroidInput kept the pointer's last position and released it.
		assertEquals(ACTOR_X + ACTOR_W / 2, GmEnter.input.getX());
		assertEquals(ACTOR_Y + ACTOR_H / 2, GmEnter.input.getY());
		assertTrue(!GmEnter.input.isTouched(0));
	}

	@Test
	public void paintAndTextureFactoryKeepWhatTheCallerAsked() {
		// A fill style set before the color still fills the rectangle.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		AndroidGmCanvas canvas = new AndroidGmCanvas();
		canvas.setCanvas(new Canvas(bitmap));
		AndroidGmPaint paint = new AndroidGmPaint();
		paint.setStyle(GmPaint.GmStyle.GMFILL);
		paint.setColor(Color.RED);
		// The style is set before the color, and the red centre pixel shows that the fill style
		// survived the color change.
		canvas.drawRect(2, 2, 18, 18, paint);
		assertEquals(Color.RED, bitmap.getPixel(10, 10));
		assertEquals(GmPaint.GmStyle.GMFILL, paint.getStyle());

		// Rotating by zero degrees gives back the source.
		GmTexture texture = new AndroidGmTexture(bitmap);
		// assertSame requires the very texture passed in, not an equal copy.
		assertSame(texture, new AndroidGmTextureFactory().rotateTexture(texture, 20, 20, 0, 0, 0));
	}

	@Test
	public void delayInARepeatedSequenceTellsItsListenerWhenDone() {
		final List<Action> completed = new ArrayList<Action>();
		Delay delay = Delay.$(Visibility.$(0, true), 0.5f);
		delay.setCompletionListener(new OnActionCompleted() {
			public void completed(Action action) {
				completed.add(action);
			}
		});
		Actor actor = new FrameStage("delay", new Rectangle(0, 0, 10, 10));
		actor.setVisible(false);
		// The sequence resets its children after the first pass, which drops their listeners.
		actor.action(SeqRepeat.$(2, 0, delay));
		// One step of 1 second covers the 0.5 second delay, so the wrapped Visibility has already
		// made the actor visible by the time act returns.
		actor.act(1f);
		assertTrue(actor.isVisible());
		assertEquals(1, completed.size());
		assertSame(delay, completed.get(0));
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down and up events share one point and are 50 ms apart; they come from MotionEvent's
		// pool, so they are recycled after use.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		// A true result means the view consumed the event, which the input path needs in order to
		// receive the following up event.
		assertTrue(view.dispatchTouchEvent(down));
		assertTrue(view.dispatchTouchEvent(up));
		down.recycle();
		up.recycle();
	}

	/** The activity under test, as MainActivity does it: initialize with the game in onCreate. */
	public static class StageActivity extends AndroidApplication {
		StageGame game;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			game = new StageGame();
			// The tests read game.screen right after setup(), so the game is created and handed to
			// initialize during onCreate.
			initialize(game, false);
		}
	}

	static class StageGame extends Game {
		StageScreen screen;

		@Override
		public void create() {
			screen = new StageScreen();
			setScreen(screen);
			// Registering the screen as the input processor is what sends AndroidInput's touches
			// on to touchDown and so to the stage.
			GmEnter.input.setInputProcessor(screen);
		}
	}

	/** Draws its stage over a blue background and passes touches to it. */
	static class StageScreen implements Screen {
		/**
		 * The stage starts with a zero size; resize later gives it the view's size as its
		 * viewport.
		 */
		final FrameStage stage = new FrameStage("stage", new Rectangle(0, 0, 0, 0));
		final ImageActor image;
		final List<Actor> clicked = new ArrayList<Actor>();
		int width, height, frames;

		StageScreen() {
			Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			// Scaling.stretch makes the 8×8 texture fill the whole 60×50 rectangle, so every probe
			// inside it reads red.
			image = new ImageActor(new GmTextureRegion(new AndroidGmTexture(red)), Scaling.stretch,
					new Rectangle(ACTOR_X, ACTOR_Y, ACTOR_W, ACTOR_H));
			image.setClickListener(new ClickListener() {
				public void click(Actor actor) {
					clicked.add(actor);
				}
			});
			stage.addActor(image);
		}

		public void render(float delta) {
			// Counts render calls for the first test's check.
			frames++;
			stage.act(delta);
			// The blue fill comes first and the stage is drawn over it; in the reverse order the
			// fill would cover the actor.
			GmEnter.graphics.getGmCanvas().drawColor(Color.BLUE);
			stage.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}

		public void resize(int width, int height) {
			// The size is kept so the first test can compare it with the view's size.
			this.width = width;
			this.height = height;
			stage.setViewport(0, 0, width, height);
		}

		public boolean touchDown(int x, int y, int pointer, int button) {
			// Passes on the stage's result, so a tap outside every actor reports the touch as not
			// handled.
			return stage.touchDown(x, y, pointer, button);
		}

		public boolean touchUp(int x, int y, int pointer, int button) {
			return stage.touchUp(x, y, pointer, button);
		}

		public boolean touchDragged(int x, int y, int pointer) {
			return stage.touchDragged(x, y, pointer);
		}

		public boolean touchMoved(int x, int y) {
			return stage.touchMoved(x, y);
		}

		public boolean keyDown(int keycode) {
			// Keys and scrolling are not used by these tests, so each of these returns false to
			// mark them unhandled.
			return false;
		}

		public boolean keyUp(int keycode) {
			return false;
		}

		public boolean keyTyped(char character) {
			return false;
		}

		public boolean scrolled(int amount) {
			return false;
		}

		public void pause() {
		}

		public void resume() {
		}

		public void show() {
		}

		public void hide() {
		}

		public void pushEvent(int event) {
		}

		public int popEvent() {
			// No events are queued, so popEvent always answers 0.
			return 0;
		}

		public boolean isDispose() {
			// The screen is never marked as disposed, and dispose has nothing to release.
			return false;
		}

		public void dispose() {
		}
	}
}

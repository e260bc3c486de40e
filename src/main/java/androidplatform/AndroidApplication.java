package androidplatform;

import android.app.Activity;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import gameengine.Application;
import gameengine.ApplicationListener;
import gameengine.GmEnter;
import gameengine.Preferences;
import gameengine.audio.Audio;
import gameengine.files.Files;
import gameengine.graphics.GmGraphics;
import gameengine.graphics.GmTextureFactory;

import java.util.ArrayList;

/**
 * An Activity that runs an {@link ApplicationListener}. initialize() puts the engine handles in
 * GmEnter, calls create() and shows the game view; the view then draws a frame whenever Android
 * lets it (resize on size changes, render every frame), and pause, resume and dispose follow the
 * activity's lifecycle. Everything runs on the UI thread.
 */
public class AndroidApplication extends Activity implements Application
{
  protected AndroidGraphics graphics;
  protected AndroidInput input;
  protected Files files;
  protected ApplicationListener listener;
  protected AndroidGameView view;

  private final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
  private final ArrayList<Runnable> executedRunnables = new ArrayList<Runnable>();
  private int logLevel = LOG_INFO;
  private boolean created = false;
  private boolean paused = false;

  /**
   * Starts the listener in this activity. useGL20 is ignored: the game draws on an Android
   * Canvas.
   */
  public void initialize(ApplicationListener listener, boolean useGL20)
  {
    this.listener = listener;
    graphics = new AndroidGraphics(this);
    input = new AndroidInput(this);
    files = new AndroidFiles(getAssets());
    if (GmEnter.texturefac == null)
      GmEnter.texturefac = new AndroidGmTextureFactory();
    setGlobals();

    view = new AndroidGameView(this, graphics, input);
    setContentView(view);

    listener.create();
    created = true;
  }

  /** Points GmEnter at this activity, so the one in front owns the engine handles. */
  private void setGlobals()
  {
    GmEnter.app = this;
    GmEnter.graphics = graphics;
    GmEnter.input = input;
    GmEnter.files = files;
  }

  /** Called by the graphics when the view's size changes. */
  void resizeListener(int width, int height)
  {
    if (created)
      listener.resize(width, height);
  }

  /** Called by the graphics for each frame. */
  void renderListener()
  {
    if (created && !paused)
      listener.render();
  }

  /** Runs, on the drawing thread, the runnables posted before this frame. */
  void executeRunnables()
  {
    synchronized (runnables)
    {
      executedRunnables.clear();
      executedRunnables.addAll(runnables);
      runnables.clear();
    }
    for (int i = 0; i < executedRunnables.size(); i++)
      executedRunnables.get(i).run();
    executedRunnables.clear();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (created && !paused)
    {
      paused = true;
      view.setRendering(false);
      listener.pause();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (created)
    {
      setGlobals();
      if (paused)
      {
        paused = false;
        listener.resume();
      }
      graphics.resetDeltaTime();
      view.setRendering(true);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (created)
    {
      created = false;
      view.setRendering(false);
      listener.dispose();
    }
  }

  /** The game view, null before initialize. */
  public AndroidGameView getGameView()
  {
    return view;
  }

  @Override
  public void exit()
  {
    finish();
  }

  @Override
  public GmGraphics getGraphics()
  {
    return graphics;
  }

  /** No audio backend: the game plays its sounds through Android's players directly. */
  @Override
  public Audio getAudio()
  {
    return null;
  }

  @Override
  public AndroidInput getInput()
  {
    return input;
  }

  @Override
  public Files getFiles()
  {
    return files;
  }

  @Override
  public GmTextureFactory getTextureFactory()
  {
    return GmEnter.texturefac;
  }

  @Override
  public ApplicationListener getAppListener()
  {
    return listener;
  }

  @Override
  public ApplicationType getType()
  {
    return ApplicationType.Android;
  }

  @Override
  public int getVersion()
  {
    return Build.VERSION.SDK_INT;
  }

  @Override
  public long getJavaHeap()
  {
    return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }

  @Override
  public long getNativeHeap()
  {
    return Debug.getNativeHeapAllocatedSize();
  }

  /** Not provided: the game keeps its settings in SharedPreferences directly. */
  @Override
  public Preferences getPreferences(String name)
  {
    return null;
  }

  /** Queues the runnable to run at the start of the next frame; callable from any thread. */
  @Override
  public void postRunnable(Runnable runnable)
  {
    synchronized (runnables)
    {
      runnables.add(runnable);
    }
  }

  /** LOG_INFO logs info and errors, LOG_ERROR errors only, LOG_NONE nothing. */
  @Override
  public void setLogLevel(int level)
  {
    logLevel = level;
  }

  @Override
  public void log(String tag, String message)
  {
    if (logLevel == LOG_INFO)
      Log.i(tag, message);
  }

  @Override
  public void log(String tag, String message, Exception exception)
  {
    if (logLevel == LOG_INFO)
      Log.i(tag, message, exception);
  }

  @Override
  public void error(String tag, String message)
  {
    if (logLevel != LOG_NONE)
      Log.e(tag, message);
  }

  @Override
  public void error(String tag, String message, Exception exception)
  {
    if (logLevel != LOG_NONE)
      Log.e(tag, message, exception);
  }
}

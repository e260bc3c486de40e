/*
 * Both tests check that AssetManager loads its queue on its own thread after start() and then
 * calls its CompleteListener. They use given() textures, so no image is decoded. The first test
 * checks a single callback, an empty queue at that moment, the loaded instances, and that
 * unloading disposes a texture. The second test queues a key already loaded and still expects the
 * listener to fire.
 */
package gameengine.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidplatform.AndroidGmTexture;

import gameengine.assets.loaders.GmTextureLoader.GmTextureParameter;
import gameengine.graphics.GmTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AssetManager loads its queue on its own thread after start() and then tells the
 * CompleteListener.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetManagerTest {

    @Test
    public void listenerFiresOnceWhenQueueHasLoaded() throws InterruptedException {
        AssetManager manager = new AssetManager();
        GmTexture first = texture();
        GmTexture second = texture();
        manager.load("first", null, 0, GmTexture.class, given(first));
        manager.load("second", null, 0, GmTexture.class, given(second));
        // Nothing is loaded before start(), so the lookup gives null.
        assertEquals(2, manager.getQueuedAssets());
        assertNull(manager.get("first", GmTexture.class));

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        // The listener runs on the loader's thread, so results come back through an array and an
        // AtomicInteger; -1 marks that the listener never ran.
        final int[] queuedAtComplete = {-1};
        final AssetManager m = manager;
        manager.setCompleteListener(new AssetManager.CompleteListener() {
            public void complete() {
                queuedAtComplete[0] = m.getQueuedAssets();
                calls.incrementAndGet();
                done.countDown();
            }
        });
        manager.start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The pause gives a second, unwanted call time to arrive before the count is checked.
        Thread.sleep(100);
        assertEquals(1, calls.get());
        assertEquals(0, queuedAtComplete[0]);
        // assertSame: the manager hands back the very texture given, not a copy.
        assertSame(first, manager.get("first", GmTexture.class));
        assertSame(second, manager.get("second", GmTexture.class));

        // Unloading the last reference disposes the texture.
        manager.unload("first");
        assertNull(manager.get("first", GmTexture.class));
        assertTrue(!first.valid());
    }

    @Test
    public void listenerFiresForAQueueOfKeysAlreadyLoaded() throws InterruptedException {
        AssetManager manager = new AssetManager();
        final CountDownLatch first = new CountDownLatch(1);
        manager.setCompleteListener(new AssetManager.CompleteListener() {
            public void complete() {
                first.countDown();
            }
        });
        manager.load("bg", null, 0, GmTexture.class, given(texture()));
        manager.start();
        assertTrue(first.await(10, TimeUnit.SECONDS));

        // A second screen queues the same key: nothing to load, but it still hears completion.
        final CountDownLatch second = new CountDownLatch(1);
        manager.setCompleteListener(new AssetManager.CompleteListener() {
            public void complete() {
                second.countDown();
            }
        });
        // The key is already loaded, so the queue empties at once, but completion must still be
        // reported to the new listener.
        manager.load("bg", null, 0, GmTexture.class, given(texture()));
        manager.start();
        assertTrue(second.await(10, TimeUnit.SECONDS));
        assertEquals(0, manager.getQueuedAssets());
    }

    private static GmTexture texture() {
        return new AndroidGmTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /** A parameter that hands the loader a texture made already, so nothing is decoded. */
    private static GmTextureParameter given(GmTexture texture) {
        // With mTexture set, the loader uses this texture as is.
        GmTextureParameter p = new GmTextureParameter();
        p.mTexture = texture;
        return p;
    }
}

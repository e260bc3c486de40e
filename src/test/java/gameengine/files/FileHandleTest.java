package gameengine.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidplatform.AndroidFiles;

import com.evnomex.VersionManager;
import com.evnomex.gameres.resconfig.QueueSize;

import gameengine.GmEnter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A config table read through CsvAble and FileHandle: from the APK's assets, and (after a config
 * package update, VersionManager.cfgIsUpdate) from an absolute file, with and without a UTF-8 BOM.
 * CsvAble reads three bytes and calls reset() without mark() when they are not a BOM.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHandleTest {
    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        GmEnter.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
    }

    @After
    public void tearDown() {
        VersionManager.cfgIsUpdate = false;
    }

    @Test
    public void tableFromAsset() {
        // The shipped table starts with a BOM and sets up_tecbatry to 1 (the default is 2).
        QueueSize table = new QueueSize();
        assertTrue(table.loadFile("gmres/queuesize.csv"));
        assertEquals(1, table.mUpTechBatry);
    }

    @Test
    public void tableFromAbsoluteFileWithAndWithoutBom() throws IOException {
        VersionManager.cfgIsUpdate = true;
        QueueSize withBom = new QueueSize();
        assertTrue(withBom.loadFile(write("bom.csv", BOM, "up_blding,7\nup_tecbatry,5\n").getAbsolutePath()));
        assertEquals(7, withBom.mUpBlding);
        assertEquals(5, withBom.mUpTechBatry);

        // Without a BOM the first row's first three bytes are given back by reset().
        QueueSize plain = new QueueSize();
        assertTrue(plain.loadFile(write("plain.csv", new byte[0], "up_blding,8\n").getAbsolutePath()));
        assertEquals(8, plain.mUpBlding);
    }

    private File write(String name, byte[] prefix, String text) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(prefix);
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}

package gameengine.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidplatform.AndroidFiles;

import gameengine.GmEnter;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A config table read through FileHandle the way CsvAble reads it: three bytes, then reset()
 * without mark() unless they were a UTF-8 byte order mark, then the text as UTF-8. (Once CsvAble
 * compiles, QueueSize.loadFile can take the place of readTable.)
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

    @Test
    public void tableFromAssetWithBom() throws IOException {
        // The shipped table starts with a BOM.
        String text = readTable("gmres/queuesize.csv", Files.FileType.Internal);
        assertTrue(text, text.startsWith("up_blding,"));
    }

    @Test
    public void tableFromAbsoluteFileWithBom() throws IOException {
        File file = write("bom.csv", BOM, "up_blding,7\nup_tecbatry,5\n");
        assertEquals("up_blding,7\nup_tecbatry,5\n", readTable(file.getAbsolutePath(), Files.FileType.Absolute));
    }

    @Test
    public void tableFromAbsoluteFileWithoutBom() throws IOException {
        // The three bytes read to look for a BOM are given back by reset().
        File file = write("plain.csv", new byte[0], "up_blding,8\n");
        assertEquals("up_blding,8\n", readTable(file.getAbsolutePath(), Files.FileType.Absolute));
    }

    /** CsvAble's opening steps: skip a BOM, else reset to the start; then read UTF-8 text. */
    private static String readTable(String path, Files.FileType type) throws IOException {
        InputStream stream = GmEnter.files.getFileHandle(path, type).read();
        byte[] buf = new byte[3];
        stream.read(buf, 0, buf.length);
        if (buf[0] != BOM[0] || buf[1] != BOM[1] || buf[2] != BOM[2]) {
            stream.reset();
        }
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        StringBuilder text = new StringBuilder();
        char[] chars = new char[256];
        for (int n; (n = reader.read(chars)) != -1; ) {
            text.append(chars, 0, n);
        }
        reader.close();
        return text.toString();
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

package com.zaldetec.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.zip.FileZip;
import com.zaldetec.blocks.zip.upFileZip;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file rules the works jobs rest on: the key cipher, the encrypted-file mark and the zips. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void logsInTemp() {
        Ones.sdFilePath = tmp.getRoot().getPath();
    }

    @Test
    public void passZipAddsTheKeyAndUnpassZipTakesItOff() throws Exception {
        byte[] plain = {0, 1, (byte) 0xff, 'z', 100, -128};
        File src = write("plain.bin", plain);
        File enc = new File(tmp.getRoot(), "enc.bin");
        assertTrue(Util.passZip(src.getPath(), enc.getPath(), "ab"));
        byte[] cipher = Files.readAllBytes(enc.toPath());
        assertEquals((byte) (0xff + 'a'), cipher[2]);
        assertEquals((byte) (1 + 'b'), cipher[1]);
        assertTrue(Util.unpassZip(enc.getPath(), enc.getPath(), "ab"));
        assertArrayEquals(plain, Files.readAllBytes(enc.toPath()));

        assertFalse(Util.passZip(src.getPath(), enc.getPath(), ""));
        assertFalse(Util.unpassZip(new File(tmp.getRoot(), "none").getPath(), enc.getPath(), "ab"));
    }

    @Test
    public void isPassLooksForTheMarkInTheLastTenBytes() throws Exception {
        assertTrue(MyFileHoop.isPass(write("marked", "data@#F*%B&!P*".getBytes(StandardCharsets.UTF_8)).getPath()));
        assertFalse(MyFileHoop.isPass(write("plain", "data@#F*%B&!P*x".getBytes(StandardCharsets.UTF_8)).getPath()));
        assertFalse(MyFileHoop.isPass(write("short", "@#F*%B&!P".getBytes(StandardCharsets.UTF_8)).getPath()));
    }

    @Test
    public void fileZipKeepsTheFolderAndUpZipRestoresIt() throws Exception {
        File work = tmp.newFolder("作品1");
        Files.write(new File(work, "作品1.sb3").toPath(), "blocks".getBytes(StandardCharsets.UTF_8));
        new File(work, "archive").mkdir();
        Files.write(new File(work, "archive/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "w.zip");
        assertTrue(FileZip.zipFile(work.getPath(), zip.getPath()));

        File out = tmp.newFolder("out");
        assertTrue(upFileZip.upZipFile(zip.getPath(), out.getPath(), false));
        assertEquals("blocks", new String(Files.readAllBytes(new File(out, "作品1/作品1.sb3").toPath()), StandardCharsets.UTF_8));
        assertEquals("a", new String(Files.readAllBytes(new File(out, "作品1/archive/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upZipSkipsAnEntryThatWouldLeaveTheFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write('x');
            z.putNextEntry(new ZipEntry("w/inside.txt"));
            z.write('y');
        }
        File out = tmp.newFolder("dest");
        assertTrue(upFileZip.upZipFile(zip.getPath(), out.getPath(), false));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertTrue(new File(out, "w/inside.txt").exists());

        File empty = new File(tmp.getRoot(), "empty.zip");
        new ZipOutputStream(new FileOutputStream(empty)).close();
        assertFalse(upFileZip.upZipFile(empty.getPath(), out.getPath(), false));
    }

    private File write(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}

/*
 * Checks the file helpers the works jobs rest on by building inputs in a JUnit temporary folder
 * and comparing the bytes or replies that come back. Static paths in Ones are pointed into that
 * folder before the calls that read them, so nothing a test writes lands outside it. Most checks
 * use small worked inputs whose expected bytes can be traced by hand. The edit-box test runs under
 * native graphics and records what the view draws through an overriding Canvas.
 */
package com.zaldetec.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.file.WorksSave;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.myEditView;
import com.zaldetec.blocks.zip.FileZip;
import com.zaldetec.blocks.zip.upFileZip;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file rules the works jobs rest on: the key cipher, the encrypted-file mark, the zips, the
 * name=value files, the editor's save, the cloud text files; and the edit box's frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    /**
     * JUnit creates this folder before each test and deletes it after; every file the tests make
     * goes under its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void logsInTemp() {
        // Rules wrap @Before, so the folder already exists here; pointing the static
        // Ones.sdFilePath into it keeps any path built from that field inside the per-test folder.
        Ones.sdFilePath = tmp.getRoot().getPath();
    }

    @Test
    public void passZipAddsTheKeyAndUnpassZipTakesItOff() throws Exception {
        // Includes 0xff and -128, where adding a key byte has to wrap around a signed byte.
        byte[] plain = {0, 1, (byte) 0xff, 'z', 100, -128};
        File src = write("plain.bin", plain);
        File enc = new File(tmp.getRoot(), "enc.bin");
        assertTrue(Util.passZip(src.getPath(), enc.getPath(), "ab"));
        byte[] cipher = Files.readAllBytes(enc.toPath());
        // Byte i gets key byte i % 2 added: index 2 takes 'a' (97), and 255 + 97 = 352 wraps to 96
        // as a byte.
        assertEquals((byte) (0xff + 'a'), cipher[2]);
        // Index 1 takes 'b' (98), so 1 + 98 = 99.
        assertEquals((byte) (1 + 'b'), cipher[1]);
        // Source and target are the same path here, and the plain bytes must still come back.
        assertTrue(Util.unpassZip(enc.getPath(), enc.getPath(), "ab"));
        assertArrayEquals(plain, Files.readAllBytes(enc.toPath()));

        // An empty key, or a source that does not exist, makes the call return false instead of
        // throwing.
        assertFalse(Util.passZip(src.getPath(), enc.getPath(), ""));
        assertFalse(Util.unpassZip(new File(tmp.getRoot(), "none").getPath(), enc.getPath(), "ab"));
    }

    @Test
    public void isPassLooksForTheMarkInTheLastTenBytes() throws Exception {
        // The mark is ten bytes and counts only when it ends the file: one trailing byte after it,
        // or a nine-byte file shorter than the mark, gives false.
        assertTrue(MyFileHoop.isPass(write("marked", "data@#F*%B&!P*".getBytes(StandardCharsets.UTF_8)).getPath()));
        assertFalse(MyFileHoop.isPass(write("plain", "data@#F*%B&!P*x".getBytes(StandardCharsets.UTF_8)).getPath()));
        assertFalse(MyFileHoop.isPass(write("short", "@#F*%B&!P".getBytes(StandardCharsets.UTF_8)).getPath()));
    }

    @Test
    public void fileZipKeepsTheFolderAndUpZipRestoresIt() throws Exception {
        // A non-ASCII folder and file name checks that entry names keep their characters through
        // zip and unzip.
        File work = tmp.newFolder("作品1");
        Files.write(new File(work, "作品1.sb3").toPath(), "blocks".getBytes(StandardCharsets.UTF_8));
        new File(work, "archive").mkdir();
        Files.write(new File(work, "archive/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "w.zip");
        assertTrue(FileZip.zipFile(work.getPath(), zip.getPath()));

        File out = tmp.newFolder("out");
        assertTrue(upFileZip.upZipFile(zip.getPath(), out.getPath(), false));
        // The paths under out show the zip's entries begin with the zipped folder's own name,
        // nested archive folder included.
        assertEquals("blocks", new String(Files.readAllBytes(new File(out, "作品1/作品1.sb3").toPath()), StandardCharsets.UTF_8));
        assertEquals("a", new String(Files.readAllBytes(new File(out, "作品1/archive/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upZipSkipsAnEntryThatWouldLeaveTheFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry would resolve to the temp root, one level above dest.
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write('x');
            z.putNextEntry(new ZipEntry("w/inside.txt"));
            z.write('y');
        }
        File out = tmp.newFolder("dest");
        // The escaping entry is skipped rather than failing the whole unzip: the call still
        // returns true and the safe entry is written.
        assertTrue(upFileZip.upZipFile(zip.getPath(), out.getPath(), false));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertTrue(new File(out, "w/inside.txt").exists());

        File empty = new File(tmp.getRoot(), "empty.zip");
        new ZipOutputStream(new FileOutputStream(empty)).close();
        // An archive with no entries gives false.
        assertFalse(upFileZip.upZipFile(empty.getPath(), out.getPath(), false));
    }

    @Test
    public void unzippingLeavesNoHandleOnTheArchive() throws Exception {
        File work = tmp.newFolder("w");
        Files.write(new File(work, "w.sb3").toPath(), "blocks".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "w.zip");
        assertTrue(FileZip.zipFile(work.getPath(), zip.getPath()));
        assertTrue(upFileZip.upZipFile(zip.getPath(), tmp.newFolder("out").getPath(), false));
        File one = new File(tmp.getRoot(), "one.sb3");
        // upOneFile copies a single entry, named with its folder prefix, to a chosen file.
        assertTrue(upFileZip.upOneFile(zip.getPath(), "w/w.sb3", one.getPath()));
        assertEquals("blocks", new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8));
        int open = 0;
        // Each entry under /proc/self/fd is a link to what that descriptor has open; this scan
        // needs Linux's /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The zip path is resolved with toRealPath to match the resolved link targets; a
                // descriptor closed between listing and reading throws and is skipped.
                if (Files.readSymbolicLink(fd.toPath()).equals(zip.toPath().toRealPath())) open++;
            } catch (IOException gone) {
            }
        }
        // Zero means both upZipFile and upOneFile closed the archive when they finished.
        assertEquals(0, open);
    }

    @Test
    public void aValueWithAnEqualsSignReadsBackAndIsReplacedInPlace() throws Exception {
        String file = new File(tmp.getRoot(), "作品信息.pz").getPath();
        // The value itself holds '=', yet readObject must give back everything after the key.
        MyFileHoop.saveObject(file, "机型", "brand=x");
        MyFileHoop.saveObject(file, "作者ID", "7");
        assertEquals("brand=x", MyFileHoop.readObject(file, "机型"));
        // Saving an existing key replaces its entry: the count stays at 2 and the other key keeps
        // its value.
        MyFileHoop.saveObject(file, "机型", "brand=y");
        assertEquals("brand=y", MyFileHoop.readObject(file, "机型"));
        assertEquals(2, MyFileHoop.getObjectNum(file));
        assertEquals("7", MyFileHoop.readObject(file, "作者ID"));
    }

    @Test
    public void aSaveWhoseDataCannotBeDecodedSaysItFailedAndKeepsTheWork() throws Exception {
        // These two statics decide where saveWorks writes: RootPath/作品1/作品1.sb3, the file created
        // just below.
        Ones.RootPath = tmp.getRoot().getPath();
        Ones.EditWorksName = "作品1";
        File sb3 = new File(tmp.newFolder("作品1"), "作品1.sb3");
        Files.write(sb3.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // QUJDR is five characters, not a valid base64 length, so decoding fails.
        String reply = WorksSave.saveWorks("data:false;base64,QUJDR");
        // The reply must not contain the success word, and the old file must be left as it was.
        assertFalse(reply, reply.contains("成功"));
        assertEquals("old", new String(Files.readAllBytes(sb3.toPath()), StandardCharsets.UTF_8));
        // Four valid base64 characters decode to three bytes, the ABC checked next, and the exact
        // success reply comes back.
        assertEquals("指定路径下生成文件成功！", WorksSave.saveWorks("data:false;base64,QUJD"));
        assertEquals("ABC", new String(Files.readAllBytes(sb3.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cloudTextKeepsReservedCharactersInItsPathAndText() throws Exception {
        AppHarness.init();
        int uid = AppHarness.login("cloudtext01", "pass123");
        myOss oss = new myOss();
        // In a URL query, & and # end a value and + reads as a space, so this path and text
        // survive only if the calls encode them.
        String path = "release/猫&狗#1.txt";
        // Failures are replies that start with the error prefix.
        assertFalse(oss.ossFileWriteText("" + uid, path, "a+b = c & d #2").startsWith("错误"));
        assertEquals("a+b = c & d #2", oss.ossFileReadText("" + uid, path));
        // Reading the part of the path before & gives the empty string, so the file was not stored
        // under a cut-off name.
        assertEquals("", oss.ossFileReadText("" + uid, "release/猫"));
        oss.fileDel("" + uid, path);
        // After fileDel a read gives the empty string, as for a path never written.
        assertEquals("", oss.ossFileReadText("" + uid, path));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editViewTakesItsLayoutAttributesAndFramesTheVisibleArea() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Builds the attributes a layout would pass, so the constructor is checked for applying
        // hint and singleLine.
        myEditView edit = new myEditView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "作品名").addAttribute(android.R.attr.singleLine, "true").build());
        assertEquals("作品名", String.valueOf(edit.getHint()));
        edit.setStyle(myEditView.edit_style2);
        // The text is far wider than 200 px, so the single line can scroll sideways.
        edit.setText("一个比输入框宽得多的作品名字, 一个比输入框宽得多的作品名字");
        edit.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 200, 60);
        RectF[] frame = new RectF[1];
        // The canvas draws nothing; it keeps the last rounded rectangle asked for, shifted by the
        // canvas's current translation, so the stored rectangle is in the view's own coordinates.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                float[] m = new float[9];
                getMatrix().getValues(m);
                frame[0] = new RectF(r);
                frame[0].offset(m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
            }
        };
        edit.draw(canvas);
        // Unscrolled, the frame covers the whole 200 by 60 box.
        assertEquals(new RectF(0, 0, 200, 60), frame[0]);
        edit.scrollTo(50, 0);
        edit.draw(canvas);
        // After scrolling 50 px, the frame is drawn 50 px further along, so it stays over the
        // visible area instead of moving with the text.
        assertEquals(new RectF(50, 0, 250, 60), frame[0]);
    }

    /**
     * Writes the bytes to a file of that name in the temp root and returns that file.
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}

package com.valbedor.util;

import static org.junit.Assert.*;

import com.valbedor.util.file.FileOperUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class FileJobsTest {

    @Test
    public void fileUtilWritesReadsAppendsCopiesAndDeletes() throws Exception {
        String dir = Files.createTempDirectory("files") + "/";
        assertTrue(FileUtil.write(dir + "a/b/", "note.txt", "对账 ok", "GBK"));
        assertTrue(FileUtil.append(dir + "a/b/note.txt", ";more", "GBK"));
        assertEquals("对账 ok;more", FileUtil.read(dir + "a/b/", "note.txt", "GBK"));

        assertTrue(FileUtil.write(dir + "src.txt", "line1\nline2", "UTF-8"));
        assertTrue(FileUtil.append(new File(dir + "src.txt"), new File(dir + "c/all.txt")));
        assertTrue(FileUtil.append(new File(dir + "src.txt"), new File(dir + "c/all.txt")));
        assertEquals("line1\nline2line1\nline2", FileUtil.read(dir + "c/all.txt", "UTF-8"));

        assertTrue(FileUtil.copy(dir + "src.txt", dir + "d/copy.txt"));
        assertEquals("line1\nline2", FileUtil.read(new File(dir + "d/copy.txt"), "UTF-8"));
        byte[] binary = {(byte) 0xFF, 0, (byte) 0x80, 'a'};
        Files.write(Path.of(dir + "bin.dat"), binary);
        assertTrue(FileUtil.copy(dir + "bin.dat", dir + "d/bin.dat"));
        assertArrayEquals(binary, Files.readAllBytes(Path.of(dir + "d/bin.dat")));
        assertTrue(FileUtil.makeDirs(dir + "e/f"));
        assertTrue(new File(dir + "e/f").isDirectory());
        assertTrue(FileUtil.delete(dir + "d/copy.txt"));
        assertFalse(new File(dir + "d/copy.txt").exists());
    }

    @Test
    public void fileUtilReportsMissingFiles() throws Exception {
        String dir = Files.createTempDirectory("files") + "/";
        assertNull(FileUtil.read(dir + "missing.txt", "UTF-8"));
        assertFalse(FileUtil.copy(dir + "missing.txt", dir + "copy.txt"));
        assertFalse(FileUtil.write(dir + "x.txt", "data", "no-such-charset"));
    }

    @Test
    public void fileOperUtilReadsWritesCopiesMovesAndDeletesATree() throws Exception {
        Path dir = Files.createTempDirectory("oper");
        FileOperUtil files = new FileOperUtil();
        assertTrue(files.writeFile(dir.resolve("a.txt").toString(), "对账".getBytes(StandardCharsets.UTF_8)));
        assertEquals("对账", files.readFile(dir.resolve("a.txt").toString(), "UTF-8"));
        assertTrue(files.writeFile(dir.resolve("b.txt").toString(), "plain text"));
        assertEquals("plain text", new String(files.readFile(dir.resolve("b.txt").toString()), StandardCharsets.UTF_8));

        Files.createDirectories(dir.resolve("tree/sub"));
        assertTrue(files.copyFile(dir.resolve("a.txt").toString(), dir.resolve("tree/sub/a.txt").toString()));
        assertEquals("对账", files.readFile(dir.resolve("tree/sub/a.txt").toString(), "UTF-8"));
        assertTrue(files.moveFile(dir.resolve("b.txt").toString(), dir.resolve("tree/b.txt").toString()));
        assertFalse(Files.exists(dir.resolve("b.txt")));
        assertTrue(Files.exists(dir.resolve("tree/b.txt")));

        assertTrue(files.deleteFile(dir.resolve("tree").toString()));
        assertFalse(Files.exists(dir.resolve("tree")));

        assertFalse(files.copyFile(dir.resolve("missing.txt").toString(), dir.resolve("c.txt").toString()));
        assertFalse(files.writeFile(dir.resolve("no/such/dir.txt").toString(), new byte[1]));
    }
}

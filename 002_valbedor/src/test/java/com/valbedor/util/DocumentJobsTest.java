package com.valbedor.util;

import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.valbedor.util.pdf.PdfManager;
import com.valbedor.util.velocity.VelocityUtil;
import com.valbedor.util.zip.UnZip;
import com.valbedor.util.zip.Zip;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class DocumentJobsTest {

    @Test
    public void velocityMergesWithGivenAndDefaultSettings() throws Exception {
        Path templates = Files.createTempDirectory("vm");
        Files.writeString(templates.resolve("notice.vm"), "Dear $name, you paid $amount.");
        Map params = new HashMap();
        params.put("name", "张三");
        params.put("amount", "100.00");

        Properties settings = new Properties();
        settings.setProperty("file.resource.loader.path", templates.toString());
        settings.setProperty("runtime.log.logsystem.log4j.logger", "velocity");
        assertEquals("Dear 张三, you paid 100.00.", VelocityUtil.getInstance(settings).merge("notice.vm", params));
        assertEquals("", VelocityUtil.getInstance(settings).merge("missing.vm", params));

        System.setProperty("velocity.template.path", templates.toString());
        assertEquals("Dear 张三, you paid 100.00.", VelocityUtil.getDefaultInstance().merge("notice.vm", params));
    }

    @Test
    public void pdfFormIsFilledFlattenedCachedAndCleaned() throws Exception {
        Path root = Files.createTempDirectory("pdf");
        Files.createDirectories(root.resolve("templates"));
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(root.resolve("templates/contract.pdf").toFile()));
        document.open();
        document.add(new Paragraph("Contract"));
        writer.addAnnotation(new TextField(writer, new Rectangle(50, 600, 300, 630), "customer").getTextField());
        writer.addAnnotation(new TextField(writer, new Rectangle(50, 550, 300, 580), "amount").getTextField());
        document.close();

        PdfManager manager = PdfManager.getInstance();
        Properties settings = new Properties();
        settings.setProperty("cprootpath", root.toString());
        settings.setProperty("cptemplatepath", "/templates");
        settings.setProperty("cpcachepath", "/cache");
        manager.init(settings);
        Map params = new HashMap();
        params.put("customer", "李四");
        params.put("amount", "100.00");

        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        assertTrue(manager.getFinishedPdf(false, null, "contract", params, filled));
        PdfReader reader = new PdfReader(filled.toByteArray());
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        assertTrue(new String(filled.toByteArray(), StandardCharsets.ISO_8859_1).contains("/STSong-Light"));
        String streams = "";
        for (int i = 1; i < reader.getXrefSize(); i++) {
            if (reader.getPdfObject(i) instanceof PRStream) {
                streams += new String(PdfReader.getStreamBytes((PRStream) reader.getPdfObject(i)), StandardCharsets.ISO_8859_1);
            }
        }
        // the flattened fields show the values in STSong-Light's two-byte (UCS-2) code
        assertTrue(streams.contains(new String("李四".getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1)));
        // a missing template fails, cached or not
        assertFalse(manager.getFinishedPdf(false, null, "missing", params, new ByteArrayOutputStream()));
        assertFalse(manager.getFinishedPdf(true, "20090804", "missing", params, new ByteArrayOutputStream()));
        assertFalse(Files.exists(root.resolve("cache/20090804/contract.pdf")));

        ByteArrayOutputStream first = new ByteArrayOutputStream();
        assertTrue(manager.getFinishedPdf(true, "20090802", "contract.pdf", params, first));
        Path cached = root.resolve("cache/20090802/contract.pdf");
        assertArrayEquals(Files.readAllBytes(cached), first.toByteArray());
        params.put("customer", "王五");
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        assertTrue(manager.getFinishedPdf(true, "20090802", "contract", params, again));
        assertArrayEquals(first.toByteArray(), again.toByteArray());

        assertTrue(manager.cleanCache("20090802"));
        assertFalse(Files.exists(cached));
        manager.getFinishedPdf(true, "20090803", "contract", params, new ByteArrayOutputStream());
        assertTrue(manager.cleanAllCache());
        assertFalse(Files.exists(Path.of(manager.getRealCachePath(), "20090803", "contract.pdf")));
    }

    @Test
    public void folderAndSingleFileRoundTripThroughZip() throws Exception {
        Path work = Files.createTempDirectory("zip");
        Path folder = Files.createDirectories(work.resolve("recon/batch1"));
        Files.writeString(work.resolve("recon/summary.txt"), "3 orders");
        Files.writeString(folder.resolve("orders.txt"), "0001|100.00");

        new Zip().zip(work.resolve("recon").toString(), work.resolve("recon.zip").toString());
        assertTrue(new UnZip().unZip(work.resolve("recon.zip").toString(), work.resolve("out") + "/"));
        assertEquals("3 orders", Files.readString(work.resolve("out/summary.txt")));
        assertEquals("0001|100.00", Files.readString(work.resolve("out/batch1/orders.txt")));
        try (ZipFile zip = new ZipFile(work.resolve("recon.zip").toFile())) {
            assertEquals("[batch1/, batch1/orders.txt, summary.txt]",
                    zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()).toString());
        }
        assertTrue(new UnZip().unZip(work.resolve("recon.zip").toString(), work.resolve("out").toString()));
        assertThrows(Exception.class, () -> new Zip().zip(work.resolve("recon").toString(), work.resolve("no/x.zip").toString()));

        new Zip().zip(work.resolve("recon/summary.txt").toString(), work.resolve("one.zip").toString());
        Files.createDirectories(work.resolve("one"));
        assertTrue(new UnZip().unZip(work.resolve("one.zip").toString(), work.resolve("one") + "/"));
        assertEquals("3 orders", Files.readString(work.resolve("one/summary.txt")));
    }

    @Test
    public void unZipRefusesAnEntryClimbingOutOfTheFolder() throws Exception {
        Path work = Files.createTempDirectory("zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(work.resolve("evil.zip").toFile()))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        Files.createDirectories(work.resolve("out"));
        assertFalse(new UnZip().unZip(work.resolve("evil.zip").toString(), work.resolve("out") + "/"));
        assertFalse(Files.exists(work.resolve("evil.txt")));
    }
}

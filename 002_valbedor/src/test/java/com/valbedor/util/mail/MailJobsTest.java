package com.valbedor.util.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MailUtil and MailOfficer only name a host, so the mail goes to port 25 of this machine:
 * the test runs a real SMTP server (GreenMail) on 127.0.0.1:25.
 */
public class MailJobsTest {

    private GreenMail smtp;

    @Before
    public void startSmtp() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // the accounts that the settings below (and mail.properties) log in with
        smtp.setUser("valbedor@localhost", "valbedor", "valbedor");
        smtp.setUser("notice@valbedor.test", "notice", "secret");
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    /** The text of every part, and "file:<name>" for each attachment. */
    private static String content(Part part) throws Exception {
        if (part.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getContent();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                text.append(content(multipart.getBodyPart(i)));
            }
            return text.toString();
        }
        return (part.getFileName() == null ? "" : "file:" + part.getFileName() + "=") + part.getContent() + "\n";
    }

    private static Properties settings(String lines) throws Exception {
        Properties settings = new Properties();
        settings.load(new StringReader(lines));
        return settings;
    }

    private MimeMessage receivedOne() throws Exception {
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        return smtp.getReceivedMessages()[0];
    }

    @Test
    public void mailUtilSendsWithAttachmentUnderRootPath() throws Exception {
        Path root = Files.createTempDirectory("mail");
        Files.writeString(root.resolve("report.txt"), "settled 3 orders");
        MailUtil mail = MailUtil.getInstance(settings("host.name=127.0.0.1\nfrom.mail=notice@valbedor.test\n"
                + "from.name=notice\nauthentication.name=notice\nauthentication.password=secret\n"
                + "charset=UTF-8\nrootPath=" + root + "/"));
        assertTrue(mail.sendMail("对账单", Arrays.asList("a@shop.test", "b@shop.test"),
                Collections.singletonList("report.txt"), "<b>see attached</b>"));

        MimeMessage message = receivedOne();
        assertEquals("对账单", message.getSubject());
        assertEquals("[a@shop.test, b@shop.test]", Arrays.toString(message.getAllRecipients()));
        String content = content(message);
        assertTrue(content, content.contains("<b>see attached</b>"));
        assertTrue(content, content.contains("file:report.txt=settled 3 orders"));
    }

    @Test
    public void defaultMailUtilSendsToThisMachine() throws Exception {
        assertTrue(MailUtil.getDefaultInstance().sendMail("hello", Collections.singletonList("c@shop.test"), "hi"));
        MimeMessage message = receivedOne();
        assertEquals("valbedor@localhost", ((InternetAddress) message.getFrom()[0]).getAddress());
        assertTrue(content(message).contains("hi"));
    }

    @Test
    public void mailOfficerSendsAMergedVelocityTemplate() throws Exception {
        Path root = Files.createTempDirectory("officer");
        Files.createDirectories(root.resolve("templates"));
        Files.writeString(root.resolve("templates/activate.vm"), "Code $actCode for $mailToCheck");
        Files.writeString(root.resolve("terms.txt"), "terms");
        VelocityManager.getInstance().init(settings("cprootpath=" + root + "\ncptemplatepath=/templates\n"
                + "runtime.log.logsystem.log4j.logger=velocity"));
        MailOfficer officer = MailOfficer.getInstance();
        Properties shipped = new Properties();
        shipped.load(MailOfficer.class.getResourceAsStream("/mail.properties"));
        shipped.setProperty("cprootpath", root.toString());
        shipped.remove("debug"); // debug is optional
        officer.init(shipped);

        Map params = new HashMap();
        params.put("actCode", "A1B2");
        params.put("mailToCheck", "d@shop.test");
        assertTrue(officer.sendMail("activate", Collections.singletonList("d@shop.test"), params,
                Collections.singletonList(officer.getRealPath("terms.txt")), "activate.vm"));

        MimeMessage message = receivedOne();
        assertEquals("activate", message.getSubject());
        assertEquals("d@shop.test", message.getAllRecipients()[0].toString());
        String content = content(message);
        assertTrue(content, content.contains("Code A1B2 for d@shop.test"));
        assertTrue(content, content.contains("file:terms.txt=terms"));

        assertFalse(officer.sendMail("missing", Collections.singletonList("d@shop.test"), params, null, "none.vm"));
    }
}

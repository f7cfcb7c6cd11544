package com.valbedor.security;

import static org.junit.Assert.*;

import SecureKit.PaymentSecure;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.BeforeClass;
import org.junit.Test;

public class SigningJobsTest {

    private static final String MERCHANT = "808080060899251";

    @BeforeClass
    public static void makeKeys() throws Exception {
        Path dir = Files.createTempDirectory("keys");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Files.write(dir.resolve(MERCHANT + ".key"), pair.getPrivate().getEncoded());
        Files.write(dir.resolve(MERCHANT + ".pub"), pair.getPublic().getEncoded());
        System.setProperty(PaymentSecure.KEY_DIR, dir.toString());
    }

    @Test
    public void signsAndVerifiesWithAndWithoutTimestamp() {
        for (boolean timestamp : new boolean[] {false, true}) {
            EncryptCap cap = new EncryptCap();
            cap.setContainsTimestamp(timestamp);
            String signed = cap.sign(MERCHANT, "orderId=42&amount=100");
            assertTrue(signed.matches((timestamp ? "\\d{14}" : "") + "[0-9a-f]{" + EncryptCap.SIGN_LENGTH + "}"));
            assertTrue(cap.verify(MERCHANT, "orderId=42&amount=100", signed));
            assertEquals(0, cap.getErrorCode());
        }
    }

    @Test
    public void tamperedMessageFailsWith204() {
        EncryptCap cap = new EncryptCap();
        String signed = cap.sign(MERCHANT, "orderId=42");
        assertFalse(cap.verify(MERCHANT, "orderId=43", signed));
        assertEquals(204, cap.getErrorCode());
    }

    @Test
    public void badArgumentsAndMissingKeysGiveTheirCodes() {
        EncryptCap cap = new EncryptCap();
        assertNull(cap.sign(null, "data"));
        assertEquals(201, cap.getErrorCode());
        assertFalse(cap.verify(MERCHANT, "data", null));
        assertEquals(202, cap.getErrorCode());
        assertFalse(cap.verify(MERCHANT, "data", "abc123"));
        assertEquals(203, cap.getErrorCode());
        assertNull(cap.sign("unknown-merchant", "data"));
        assertEquals(203, cap.getErrorCode());
    }

    @Test
    public void digestIsBase64OfSha1() {
        EncryptCap cap = new EncryptCap();
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", cap.getMsgDigestStr("abc"));
        assertNull(cap.getMsgDigestStr(""));
    }
}

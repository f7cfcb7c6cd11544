/*
 * Replacement for SecureKit.PaymentSecure, the payment platform's signing kit (outside code
 * that is not available): RSA signatures over the message (SHA-1 when iHashType is 0, MD5
 * when it is 1), as hex check values; with 1024-bit keys they are 256 characters long.
 * The keys of a merchant are the files <merId>.key (PKCS#8, DER) and <merId>.pub (X.509,
 * DER) in the folder that the system property "securekit.keydir" names.
 * pSignMsg/pVeriSignMsg return 0 on success, else -1 with the reason in sErrMsg.
 */
package SecureKit;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PaymentSecure {
    public static final String KEY_DIR = "securekit.keydir";

    private String sMerId;
    private String sSignMsg;
    private String sCheckValue;
    private String sErrMsg = "";
    private int iHashType;

    public void setsMerId(String sMerId) {
        this.sMerId = sMerId;
    }

    public void setsSignMsg(String sSignMsg) {
        this.sSignMsg = sSignMsg;
    }

    public void setiHashType(int iHashType) {
        this.iHashType = iHashType;
    }

    public String getsCheckValue() {
        return sCheckValue;
    }

    public void setsCheckValue(String sCheckValue) {
        this.sCheckValue = sCheckValue;
    }

    public String getsErrMsg() {
        return sErrMsg;
    }

    public int pSignMsg() {
        try {
            Signature signature = Signature.getInstance(algorithm());
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key(".key"))));
            signature.update(sSignMsg.getBytes(StandardCharsets.UTF_8));
            byte[] signed = signature.sign();
            sCheckValue = String.format("%0" + signed.length * 2 + "x", new BigInteger(1, signed));
            return 0;
        } catch (Exception e) {
            sErrMsg = "sign failed: " + e;
            return -1;
        }
    }

    public int pVeriSignMsg() {
        try {
            Signature signature = Signature.getInstance(algorithm());
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key(".pub"))));
            signature.update(sSignMsg.getBytes(StandardCharsets.UTF_8));
            byte[] checkValue = new byte[sCheckValue.length() / 2];
            for (int i = 0; i < checkValue.length; i++) {
                checkValue[i] = (byte) Integer.parseInt(sCheckValue.substring(2 * i, 2 * i + 2), 16);
            }
            if (signature.verify(checkValue)) {
                return 0;
            }
            sErrMsg = "check value does not match the message";
        } catch (Exception e) {
            sErrMsg = "verify failed: " + e;
        }
        return -1;
    }

    private String algorithm() {
        if (iHashType == 0) {
            return "SHA1withRSA";
        }
        if (iHashType == 1) {
            return "MD5withRSA";
        }
        throw new IllegalArgumentException("unknown hash type " + iHashType);
    }

    private byte[] key(String suffix) throws Exception {
        String dir = System.getProperty(KEY_DIR);
        if (dir == null) {
            throw new IllegalStateException("system property " + KEY_DIR + " is not set");
        }
        return Files.readAllBytes(Paths.get(dir, sMerId + suffix));
    }
}

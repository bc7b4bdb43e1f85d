package cipher;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class InitTest extends OnPatchedCipher {

    private static Certificate certificate(String name) throws Exception {
        try (InputStream in = InitTest.class.getResourceAsStream("/" + name)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void certificateKeyUsageDecidesEncryption() throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        assertThrows(InvalidKeyException.class,
                () -> cipher.init(Cipher.ENCRYPT_MODE, certificate("signing-only.pem")));
        cipher.init(Cipher.ENCRYPT_MODE, certificate("data-encipherment.pem"));
        cipher.doFinal(new byte[8]);
    }
}

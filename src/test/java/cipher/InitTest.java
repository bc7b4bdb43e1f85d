/*
 * Checks Cipher.init. One cipher is reused across modes, and an unknown opmode or a key of the
 * wrong length is refused. The IV reaches a decrypter either as an IvParameterSpec or as
 * AlgorithmParameters. Finally, a cipher is initialised from X.509 certificates loaded as
 * classpath resources by certificate().
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class InitTest extends OnPatchedCipher {

    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[16], "AES");
    private static final byte[] TEXT = "a text of some length".getBytes();

    @Test
    void encryptsAndDecryptsWithTheSameKey() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new SecureRandom());
        byte[] encrypted = cipher.doFinal(TEXT);
        // Re-initialising resets the same object for decryption. ECB uses no IV, so the key alone
        // is enough.
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        assertArrayEquals(TEXT, cipher.doFinal(encrypted));
    }

    @Test
    void refusesAnUnknownModeOrAKeyNoProviderTakes() {
        // The opmode constants are 1 to 4 (encrypt, decrypt, wrap, unwrap), so 5 is outside the
        // range and is refused before any key check.
        assertThrows(InvalidParameterException.class, () -> Cipher.getInstance("AES").init(5, KEY));
        assertThrows(InvalidKeyException.class,
                () -> Cipher.getInstance("AES").init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[5], "AES")));
    }

    @Test
    void decryptsWithTheEncryptingCiphersIvOrParameters() throws Exception {
        Cipher encrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encrypter.init(Cipher.ENCRYPT_MODE, KEY);
        byte[] encrypted = encrypter.doFinal(TEXT);

        Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decrypter.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(encrypter.getIV()));
        assertArrayEquals(TEXT, decrypter.doFinal(encrypted));
        decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decrypter.init(Cipher.DECRYPT_MODE, KEY, encrypter.getParameters());
        assertArrayEquals(TEXT, decrypter.doFinal(encrypted));
    }

    private static Certificate certificate(String name) throws Exception {
        // The leading slash makes the name absolute on the classpath, and try-with-resources
        // closes the stream once the certificate is parsed.
        try (InputStream in = InitTest.class.getResourceAsStream("/" + name)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void certificateKeyUsageDecidesEncryption() throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The certificate in signing-only.pem is refused at init, while the one in
        // data-encipherment.pem is accepted and then encrypts 8 bytes.
        assertThrows(InvalidKeyException.class,
                () -> cipher.init(Cipher.ENCRYPT_MODE, certificate("signing-only.pem")));
        cipher.init(Cipher.ENCRYPT_MODE, certificate("data-encipherment.pem"));
        cipher.doFinal(new byte[8]);
    }
}

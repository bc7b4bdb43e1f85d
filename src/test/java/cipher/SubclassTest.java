/*
 * Checks Cipher used through subclasses. NullCipher works without init and returns its input. An
 * anonymous subclass, built with Cipher's protected constructor around a CipherSpi taken from
 * SunJCE's AES service, encrypts and decrypts like any cipher.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NullCipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class SubclassTest extends OnPatchedCipher {

    @Test
    void nullCipherReturnsItsInputWithoutInit() throws Exception {
        Cipher cipher = new NullCipher();
        byte[] input = {1, 2, 3};
        assertArrayEquals(input, cipher.doFinal(input));
        // Even NullCipher checks its argument, so a null array is refused.
        assertThrows(IllegalArgumentException.class, () -> cipher.doFinal((byte[]) null));
    }

    @Test
    void subclassAroundAProviderSpiEncryptsAndDecrypts() throws Exception {
        Provider provider = Security.getProvider("SunJCE");
        CipherSpi spi = (CipherSpi) provider.getService("Cipher", "AES").newInstance(null);
        // The empty braces make an anonymous subclass, which is how the protected constructor can
        // be called from here.
        Cipher cipher = new Cipher(spi, provider, "AES") { };
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        byte[] block = "sixteen byte blk".getBytes();

        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(block);
        // copyOf trims the ciphertext to the block's 16 bytes, so the arrays cannot differ by
        // length alone; they must differ in content.
        assertFalse(Arrays.equals(block, Arrays.copyOf(encrypted, block.length)));
        cipher.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(block, cipher.doFinal(encrypted));
    }
}

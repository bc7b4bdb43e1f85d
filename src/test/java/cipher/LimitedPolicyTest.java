/*
 * Checks the caps that Cipher reports and enforces under a limited policy. AES is capped at 128
 * bits, RC5 reports a maximum parameter spec, and a longer AES key is refused at init. Keys for
 * DESede, whether reached through an alias or through a PBE triple-DES cipher, still pass.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** Runs in a surefire execution of its own, under crypto.policy=limited. */
class LimitedPolicyTest extends OnPatchedCipher {

    @Test
    void limitsKeyLengthAndParameters() throws Exception {
        // 128 bits is 16 bytes, so only 16-byte AES keys fit under this cap.
        assertEquals(128, Cipher.getMaxAllowedKeyLength("AES"));
        assertInstanceOf(RC5ParameterSpec.class, Cipher.getMaxAllowedParameterSpec("RC5"));
    }

    @Test
    void refusesAKeyLongerThanAllowedAtInit() throws Exception {
        // 32 bytes is 256 bits, over the cap, so init throws. The 16-byte key on the next line is
        // exactly 128 bits and passes.
        assertThrows(InvalidKeyException.class, () -> Cipher.getInstance("AES/CBC/PKCS5Padding")
                .init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES")));
        Cipher.getInstance("AES/CBC/PKCS5Padding").init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
    }

    @Test
    void aliasesCountAsDESede() throws Exception {
        // A generated DESede key is longer than 128 bits, so passing it through the TripleDES
        // alias shows the alias is held to DESede's limit.
        Cipher.getInstance("TripleDES").init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("DESede").generateKey());
        // a password longer than 16 characters is a key longer than the 128 bits allowed to other algorithms
        String pbe = "PBEWithMD5AndTripleDES";
        // An 8-byte salt and 1000 iterations complete the PBE parameters that init needs for this
        // cipher.
        Cipher.getInstance(pbe).init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance(pbe).generateSecret(new PBEKeySpec("a password of 32 characters long".toCharArray())),
                new PBEParameterSpec(new byte[8], 1000));
    }
}

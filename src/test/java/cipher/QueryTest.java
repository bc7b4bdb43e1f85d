/*
 * Checks what an initialised CBC cipher reports about itself. It also checks that getOutputSize
 * refuses both a cipher that was never initialised and a negative length.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class QueryTest extends OnPatchedCipher {

    @Test
    void answersWhatTheProviderComputes() throws Exception {
        byte[] iv = "sixteen byte iv.".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(iv));

        assertEquals("AES/CBC/PKCS5Padding", cipher.getAlgorithm());
        assertEquals("SunJCE", cipher.getProvider().getName());
        assertEquals(16, cipher.getBlockSize());
        // PKCS5 padding rounds up to the next full 16-byte block, so 20 bytes of input become 32
        // bytes of output.
        assertEquals(32, cipher.getOutputSize(20));
        // The IV passed at init is returned unchanged by getIV and, wrapped in an IvParameterSpec,
        // by getParameters.
        assertArrayEquals(iv, cipher.getIV());
        assertArrayEquals(iv, cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV());
        assertNull(cipher.getExemptionMechanism());
    }

    @Test
    void outputSizeNeedsAnInitialisedCipherAndALengthNotNegative() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Before init there is no state to size output against, which gives IllegalStateException.
        // After init, only the negative length is wrong, which gives IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> cipher.getOutputSize(16));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        assertThrows(IllegalArgumentException.class, () -> cipher.getOutputSize(-1));
    }
}

/*
 * Checks that multi-part encryption matches a single doFinal, both with byte arrays and with
 * ByteBuffers. It also checks the argument and state checks of update and doFinal. encrypter()
 * gives a fresh CBC cipher with a fixed IV on every call, so separate runs produce comparable
 * ciphertext.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class UpdateDoFinalTest extends OnPatchedCipher {

    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[16], "AES");
    private static final byte[] TEXT = "a message of more than two blocks of sixteen".getBytes();

    private static Cipher encrypter() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A fixed IV makes every fresh cipher produce the same ciphertext for the same input.
        // Without it, each init would pick a random IV and the comparisons would fail.
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(new byte[16]));
        return cipher;
    }

    @Test
    void partsGiveTheSameCiphertextAsOneDoFinal() throws Exception {
        byte[] whole = encrypter().doFinal(TEXT);

        Cipher cipher = encrypter();
        // TEXT is 44 bytes, which PKCS5 padding rounds up to 48.
        byte[] out = new byte[cipher.getOutputSize(TEXT.length)];
        // The 20 bytes give one full block of 16 bytes out, with 4 held back. The next 10 bytes
        // make 14 held and none out. doFinal then adds 14 more to make 28, pads to 32 and writes
        // them, so n reaches 48. Each call writes at offset n, just after the previous output.
        int n = cipher.update(TEXT, 0, 20, out);
        n += cipher.update(TEXT, 20, 10, out, n);
        n += cipher.doFinal(TEXT, 30, TEXT.length - 30, out, n);
        assertArrayEquals(whole, Arrays.copyOf(out, n));

        cipher = encrypter();
        // The buffer is exactly the ciphertext's length, so array() holds nothing beyond it.
        ByteBuffer output = ByteBuffer.allocate(whole.length);
        cipher.update(ByteBuffer.wrap(TEXT, 0, 20), output);
        cipher.doFinal(ByteBuffer.wrap(TEXT, 20, TEXT.length - 20), output);
        assertArrayEquals(whole, output.array());
    }

    @Test
    void refusesWhatItChecks() throws Exception {
        Cipher cipher = encrypter();
        ByteBuffer buffer = ByteBuffer.allocate(64);
        assertThrows(IllegalArgumentException.class, () -> cipher.update(TEXT, -1, 4));
        // An offset of 4 plus the full length runs past the end of the array.
        assertThrows(IllegalArgumentException.class, () -> cipher.doFinal(TEXT, 4, TEXT.length));
        assertThrows(IllegalArgumentException.class, () -> cipher.update(null, buffer));
        // The same buffer cannot serve as both input and output.
        assertThrows(IllegalArgumentException.class, () -> cipher.doFinal(buffer, buffer));
        assertThrows(ReadOnlyBufferException.class, () -> cipher.update(buffer, ByteBuffer.allocate(64).asReadOnlyBuffer()));
        assertThrows(IllegalStateException.class, () -> Cipher.getInstance("AES").update(TEXT));

        Cipher wrapper = Cipher.getInstance("AES");
        // Update only applies to encryption and decryption, so a cipher in wrap mode refuses it
        // with IllegalStateException.
        wrapper.init(Cipher.WRAP_MODE, KEY);
        assertThrows(IllegalStateException.class, () -> wrapper.update(TEXT));
    }
}

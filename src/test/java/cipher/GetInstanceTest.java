/*
 * Checks how Cipher.getInstance turns a transformation into a provider's implementation: searched
 * among installed providers, taken from a provider given by name, or taken from a Provider object.
 * It also checks which exception each kind of failure raises. assertRoundTrip is the shared proof
 * that two ciphers obtained this way really work together. DECLARING shows that a provider is
 * judged by the modes and paddings it declares, not by what its implementation could do.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class GetInstanceTest extends OnPatchedCipher {

    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[16], "AES");

    private static void assertRoundTrip(Cipher encrypter, Cipher decrypter) throws Exception {
        byte[] text = "a text of some length".getBytes();
        // The encrypter must be initialised first, because its parameters, including the CBC IV,
        // only exist after init.
        encrypter.init(Cipher.ENCRYPT_MODE, KEY);
        decrypter.init(Cipher.DECRYPT_MODE, KEY, encrypter.getParameters());
        assertArrayEquals(text, decrypter.doFinal(encrypter.doFinal(text)));
    }

    @Test
    void findsACipherAmongTheInstalledProviders() throws Exception {
        assertRoundTrip(Cipher.getInstance("AES/CBC/PKCS5Padding"), Cipher.getInstance("AES/CBC/PKCS5Padding"));
        assertRoundTrip(Cipher.getInstance("AES"), Cipher.getInstance("AES"));
    }

    @Test
    void refusesMalformedOrUndeclaredTransformations() {
        // A transformation of two parts is neither a bare algorithm nor algorithm/mode/padding, so
        // it is refused in the same way as an unknown mode.
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CBC"));
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/NOSUCHMODE/PKCS5Padding"));
    }

    @Test
    void takesTheProviderNamed() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        assertEquals("SunJCE", cipher.getProvider().getName());
        assertRoundTrip(cipher, Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE"));
        assertThrows(NoSuchProviderException.class, () -> Cipher.getInstance("AES", "NoSuchProvider"));
        assertThrows(IllegalArgumentException.class, () -> Cipher.getInstance("AES", ""));
    }

    @Test
    void refusesAPaddingTheProviderObjectLacks() {
        // When a Provider object is given, a mode it supports with a padding it lacks surfaces as
        // NoSuchPaddingException rather than NoSuchAlgorithmException.
        assertThrows(NoSuchPaddingException.class,
                () -> Cipher.getInstance("AES/CBC/NoSuchPadding", Security.getProvider("SunJCE")));
    }

    /** A provider whose AES takes every mode and padding, but declares only ECB and NoPadding. */
    private static final Provider DECLARING = new Provider("Declaring", "1", "declares its modes") {
        {
            // newInstance hands every request to SunJCE's AES, so any mode would actually work.
            // Whatever is refused is therefore refused because of the SupportedModes and
            // SupportedPaddings attributes alone.
            putService(new Service(this, "Cipher", "AES", "unused", null,
                    Map.of("SupportedModes", "ECB", "SupportedPaddings", "NOPADDING")) {
                @Override
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return Security.getProvider("SunJCE").getService("Cipher", "AES").newInstance(parameter);
                }
            });
        }
    };

    @Test
    void skipsWhatTheProviderDoesNotDeclare() throws Exception {
        // ECB/NoPadding matches both declared attributes. CBC fails on the mode and gives
        // NoSuchAlgorithmException, while PKCS5Padding fails on the padding and gives
        // NoSuchPaddingException.
        Cipher.getInstance("AES/ECB/NoPadding", DECLARING);
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CBC/NoPadding", DECLARING));
        assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("AES/ECB/PKCS5Padding", DECLARING));
    }
}

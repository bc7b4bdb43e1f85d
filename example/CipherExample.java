/*
 * Encrypts the first command-line argument with AES/CBC/PKCS5Padding under a newly generated AES
 * key. It then decrypts the result with a second Cipher from the same provider and prints the
 * provider, the ciphertext in hex and the recovered text. With no argument it only prints how to
 * run it.
 */
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** Encrypts and decrypts a text with the Cipher built here. */
public class CipherExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java --patch-module java.base=target/classes example/CipherExample.java \"some text\"");
            return;
        }
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();

        Cipher encrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encrypter.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = encrypter.doFinal(args[0].getBytes(StandardCharsets.UTF_8));

        Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding", encrypter.getProvider().getName());
        decrypter.init(Cipher.DECRYPT_MODE, key, encrypter.getParameters());
        byte[] decrypted = decrypter.doFinal(encrypted);

        System.out.println("provider:   " + encrypter.getProvider());
        System.out.println("ciphertext: " + HexFormat.of().formatHex(encrypted));
        System.out.println("decrypted:  " + new String(decrypted, StandardCharsets.UTF_8));
    }
}

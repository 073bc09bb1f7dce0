/*
 * Exposes to PHP scripts a class that encrypts data into Base64 text and decrypts that text back
 * into binary, using a symmetric cipher whose key is fixed at 16 characters. The constructor
 * normalizes the caller's key through DoPadding, and Encrypt and Decrypt then build a fresh cipher
 * per call from that key. Cipher names, key charsets and the padding character come from a static
 * string table that is filled once at class load by the two private decoding helpers. Both public
 * methods report any failure by returning FALSE instead of throwing into the script.
 */
package org.talvodor.jphp.ext.dctools.classes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import php.runtime.Memory;
import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.memory.BinaryMemory;
import php.runtime.memory.StringMemory;
import php.runtime.reflection.ClassEntity;

@Reflection.Namespace("DCToolsExtension")
@Reflection.Name("AES128ECBEncryption")
public class AES128ECBEncryption extends BaseObject {
    /**
     * Holds table entry 0 as the key until __construct replaces it. This works only because the
     * static block has filled the table before any instance is created.
     */
    private String ENCRYPTION_KEY = stringTable[0];

    static {
        // This runs before the declaration below, but that declaration has no initializer, so it
        // does not reset the array filled here.
        initStringTable();
    }

    private static String[] stringTable;

    public AES128ECBEncryption(Environment env, ClassEntity clazz) {
        super(env, clazz);
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs every character with the key, cycling
     * through the key. With a 3-character key, the character at index 4 uses keyChars[1].
     */
    private static String decodeBase64Xor(String encodedXorData, String key) {
        byte[] decodedBytes = Base64.getDecoder().decode(encodedXorData.getBytes(StandardCharsets.UTF_8));
        String decodedData = new String(decodedBytes, StandardCharsets.UTF_8);

        StringBuilder xorResult = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decodedData.toCharArray()) {
            xorResult.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return String.valueOf(xorResult);
    }

    @Reflection.Signature
    public void __construct(String key) {
        // Fixes the key at 16 characters. "abc" gets 13 copies of the padding entry appended, and
        // a 20-character key keeps only its first 16 characters.
        ENCRYPTION_KEY = DoPadding(key, 16);
    }

    @Reflection.Signature
    public Memory Decrypt(String encryptedData) {
        try {
            // Decrypt takes its charset, key algorithm and transformation from entries 4 to 6,
            // while Encrypt uses entries 1 to 3.
            SecretKeySpec secretKey = new SecretKeySpec(ENCRYPTION_KEY.getBytes(stringTable[4]), stringTable[5]);
            Cipher cipher = Cipher.getInstance(stringTable[6]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Expects the Base64 text that Encrypt returns. Input that is not valid Base64 throws
            // here and yields FALSE.
            byte[] decodedData = Base64.getDecoder().decode(encryptedData);
            byte[] decryptedData =  cipher.doFinal(decodedData);
            // Returned as binary rather than as a string, so non-text plaintext comes back byte
            // for byte.
            return new BinaryMemory(decryptedData);
        } catch (Exception e) {
            return Memory.FALSE;
        }
    }

    // Pads the key up to the desired length or truncates it to that length.
    private String DoPadding(String key, Integer desiredLength) {
        if (key.length() < desiredLength) {
            int paddingLength = desiredLength - key.length();
            StringBuilder paddedKeyBuilder = new StringBuilder(key);
            for (int i = 0; i < paddingLength; i++) {
                // Appends one copy of table entry 7 for each missing position.
                paddedKeyBuilder.append(stringTable[7]);
            }
            key = String.valueOf(paddedKeyBuilder);
        } else if(key.length() > desiredLength) {
            key = key.substring(0, desiredLength);
        }

        return key;
    }

    /**
     * Hashes the key, keeps the first 8 digest bytes as a DES key, and decrypts the Base64 input
     * into UTF-8 text. On any failure it prints the stack trace and returns null.
     */
    private static String decryptDes(String encryptedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Trims the digest to 8 bytes because a DES key spec takes 8 key bytes.
            keyBytes = Arrays.copyOf(keyBytes, 8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] decodedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(decodedData);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Reflection.Signature
    public Memory Encrypt(Memory dataMem) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(ENCRYPTION_KEY.getBytes(stringTable[1]), stringTable[2]);
            Cipher cipher = Cipher.getInstance(stringTable[3]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // String values are converted to bytes as UTF-8 before encryption.
            byte[] encryptedData = cipher.doFinal(dataMem.getBinaryBytes(StandardCharsets.UTF_8));
            String encodedData = Base64.getEncoder().encodeToString(encryptedData);

            // Base64 lets the ciphertext travel back to the script as a plain string.
            return StringMemory.valueOf(encodedData);
        } catch (Exception e) {
            return Memory.FALSE;
        }
    }

    private static void initStringTable() {
        // Entry 0 is the default key, entries 1 to 3 feed Encrypt, entries 4 to 6 feed Decrypt,
        // and entry 7 is the padding unit.
        stringTable = new String[8];
        stringTable[0] = decryptDes("", "");
        stringTable[1] = decryptDes("", "");
        stringTable[2] = decryptDes("", "");
        stringTable[3] = decodeBase64Xor("", "");
        stringTable[4] = decodeBase64Xor("", "");
        stringTable[5] = decodeBase64Xor("", "");
        stringTable[6] = decryptDes("", "");
        stringTable[7] = decryptDes("", "");
    }
}

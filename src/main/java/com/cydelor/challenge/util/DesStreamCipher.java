/*
 * Decrypts a stream with DES in CBC mode with PKCS5 padding. The key is built from the raw bytes
 * of a string, and the IV is a fixed constant. decrypt() builds and initializes the Cipher, then
 * processStream() pumps the input through update() in chunks and ends with doFinal() to handle the
 * last block and strip the padding.
 */
package com.cydelor.challenge.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesStreamCipher {
    private static byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };
    private static String ALGORITHM = "DES";

    /**
     * 采用key与预定义算法解密
     *
     * @param key 解密所需的key
     */
    public void decrypt(InputStream inputStream,
                               OutputStream outputStream, String key)
            throws GeneralSecurityException, IOException {
        // getBytes() uses the platform default charset, so the same key string yields the same key
        // bytes only under the same charset.
        Key tmpKey = createKey(key);
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, tmpKey, new IvParameterSpec(IV));
        processStream(inputStream, outputStream, cipher);
    }

    /**
     * 采用cipher对inputStream进行处理
     *
     * @param cipher 算法
     */
    private final static void processStream(InputStream inputStream,
                                            OutputStream outputStream, Cipher cipher) throws IOException,
            GeneralSecurityException {
        // DES has an 8-byte block, so the input buffer holds 8000 bytes. getOutputSize sizes the
        // output buffer so that any single update() result fits in it.
        int cipherBlockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(cipherBlockSize * 1000);
        byte[] inputBuffer = new byte[cipherBlockSize * 1000];
        byte[] outputBuffer = new byte[outputSize];
        int inputLength = 0;
        boolean more = true;
        while (more) {
            // read returns -1 at end of stream, which ends the loop. Every non-negative read,
            // including a zero-length one, goes through update().
            inputLength = inputStream.read(inputBuffer);
            if (inputLength >= 0) {
                int outputLength = cipher.update(inputBuffer, 0,
                        inputLength, outputBuffer);
                outputStream.write(outputBuffer, 0, outputLength);
            } else {
                more = false;
            }
        }
        // The loop only ends after read returns a negative value, so this test sees -1. In that
        // case doFinal() with no input flushes the buffered final block and removes the padding.
        if (inputLength > 0)
            outputBuffer = cipher.doFinal(inputBuffer, 0, inputLength);
        else
            outputBuffer = cipher.doFinal();
        // Writes the final plaintext bytes that update() held back.
        outputStream.write(outputBuffer);
    }

    /**
     * 由key字符串产生Key对象
     *
     * @param keyString key字符串
     */
    private static Key createKey(String keyString)
            throws GeneralSecurityException {
        return new SecretKeySpec(keyString.getBytes(), ALGORITHM);
    }
}

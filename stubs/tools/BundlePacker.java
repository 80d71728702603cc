/*
 * Build tooling, not part of the app: packs a folder into an encrypted asset bundle in the form
 * MessageCipher.decryptToStream reads (see README). The zip of the folder, prefixed with its 4-byte
 * big-endian length, is AES-256-CFB encrypted (zero IV) under a key K derived from its content; the
 * file is RSA-private(0x00 . K . C[0..95)) . C[95..], with the private half of key entry 2.
 *
 *   java stubs/tools/BundlePacker.java <key .properties> <source folder> <bundle file>
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BundlePacker {

    public static void main(String[] args) throws Exception {
        Properties key = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            key.load(in);
        }
        BigInteger n = new BigInteger(key.getProperty("n"), 16);
        BigInteger d = new BigInteger(key.getProperty("d"), 16);

        byte[] zip = zip(Paths.get(args[1]));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        new DataOutputStream(plain).writeInt(zip.length);
        plain.write(zip);

        // The same content gives the same key, and so the same first bytes
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(plain.toByteArray());
        Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
        byte[] sealed = aes.doFinal(plain.toByteArray());

        byte[] head = new byte[128];
        System.arraycopy(aesKey, 0, head, 1, 32);
        System.arraycopy(sealed, 0, head, 33, 95);
        byte[] signed = new BigInteger(1, head).modPow(d, n).toByteArray();
        byte[] block = new byte[128];
        int length = Math.min(signed.length, 128);
        System.arraycopy(signed, signed.length - length, block, 128 - length, length);

        Files.createDirectories(Paths.get(args[2]).toAbsolutePath().getParent());
        try (OutputStream out = new FileOutputStream(args[2])) {
            out.write(block);
            out.write(sealed, 95, sealed.length - 95);
        }
    }

    /**
     * Zips the folder's files in name order with fixed times, so the same files give the same bytes.
     */
    private static byte[] zip(Path root) throws Exception {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}

/*
 * Encrypts a short byte string with an AppEncryption built from a key string, writes the result to
 * a temporary file and checks that decrypting that file gives back the exact plain bytes; the
 * encrypted bytes only have to differ from the input.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEncryptionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void encryptsAndDecryptsAFile() throws Exception {
		AppEncryption encryption = AppEncryption.getInstance("0123456789abcdefghijklmnop");
		byte[] plain = "answer 42;photo.jpg".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = encryption.encrypt(plain);
		assertFalse(Arrays.equals(plain, encrypted));
		// TemporaryFolder deletes the file once the test ends.
		File file = folder.newFile("data.enc");
		Files.write(file.toPath(), encrypted);
		assertArrayEquals(plain, encryption.decrypt(file));
	}
}

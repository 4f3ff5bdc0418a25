/*
 * Round-trip tests for the streaming cryptography returned by
 * CryptoFactory.cryptographyForStreaming. generateKey writes a key set into a temp key file, a
 * clear-text temp file is encrypted to a fixed-name file, and decrypt turns it back into text that
 * is compared with the original. Data flows from CLEAR_MESSAGE through createtempFile to encrypt,
 * then decrypt, then readFile. Each test must call generateKey before encrypt or decrypt, because
 * the key file that setup creates is empty. The negative test overwrites the key file with a fresh
 * key between encrypt and decrypt and expects an IOException.
 */
package de.CalmeTro.skylog.test.crypto;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.CalmeTro.skylog.crypto.CryptoFactory;
import de.CalmeTro.skylog.crypto.IStreamingCryptography;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.CharBuffer;
import java.security.GeneralSecurityException;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Each test builds a fresh streaming cryptography in setup and deletes its key file in
 * tearDown, so no key set carries over between tests.
 */
class TinkStreamingCryptographyTest {

	/**
	 * Replaced in every setup; tests call generateKey, encrypt and decrypt on it and pass the key
	 * file explicitly each time.
	 */
	private IStreamingCryptography crypto;

	/**
	 * Created empty by setup and deleted by tearDown. generateKey fills it, and a second
	 * generateKey on the same file replaces the key set, which testDecryptFail relies on.
	 */
	private File keyFile;

	/**
	 * Clear-text input, set only by createtempFile, so a test that uses it must call that helper
	 * first. Its parent directory also holds the encrypted and decrypted outputs.
	 */
	private File tempFile;

	private File destFile;

	/**
	 * KEY_FILENAME and CLEAR_FILENAME are only prefixes for File.createTempFile, which adds a
	 * generated part and the given suffix. CRYPT_FILENAME is used as a literal name, so repeated
	 * runs reuse the same encrypted file.
	 */
	static final String KEY_FILENAME = "key.json";
	static final String CLEAR_FILENAME = "junit_test_crypto_clear.txt";
	static final String CRYPT_FILENAME = "junit_test_crypto_encrypted.bin";

	/**
	 * Long enough to need several 512-char passes in readFile, so the round trip also exercises
	 * readFile's loop over more than one buffer.
	 */
	static final String CLEAR_MESSAGE = 
			  "Lorem ipsum dolor sit amet, consectetaur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, "
			+ "quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu "
			+ "fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum Et harumd und lookum like Greek "
			+ "to me, dereud facilis est er expedit distinct. Nam liber te conscient to factor tum poen legum odioque civiuda. Et tam neque pecun modut est neque nonor et "
			+ "imper ned libidig met, consectetur adipiscing elit, sed ut labore et dolore magna aliquam makes one wonder who would ever read this stuff? Bis nostrud exercitation "
			+ "ullam mmodo consequet. Duis aute in voluptate velit esse cillum dolore eu fugiat nulla pariatur. At vver eos et accusam dignissum qui blandit est praesent luptatum "
			+ "delenit aigue excepteur sint occae. Et harumd dereud facilis est er expedit distinct. Nam libe soluta nobis eligent optio est congue nihil impedit doming id Lorem "
			+ "ipsum dolor sit amet, consectetur adipiscing elit, set eiusmod tempor incidunt et labore et dolore magna aliquam. Ut enim ad minim veniam, quis nostrud exerc. Irure dolor "
			+ "in reprehend incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis "
			+ "aute irure dolor in reprehenderit in voluptate velit esse molestaie cillum. Tia non ob ea soluad incommod quae egen ium improb fugiend. Officia deserunt mollit anim "
			+ "id est laborum Et harumd dereud facilis est er expedit distinct. Nam liber te conscient to factor tum poen legum odioque civiuda et tam. Neque pecun modut est neque "
			+ "nonor et imper ned libidig met, consectetur adipiscing elit, sed ut labore et dolore magna aliquam is nostrud exercitation ullam mmodo consequet. Duis aute in voluptate "
			+ "velit esse cillum dolore eu fugiat nulla pariatur. At vver eos et accusam dignissum qui blandit est praesent. Trenz pruca beynocguon doas nog apoply su trenz ucu hugh "
			+ "rasoluguon monugor or trenz ucugwo jag scannar. Wa hava laasad trenzsa gwo producgs su IdfoBraid, yop quiel geg ba solaly rasponsubla rof trenzur sala ent dusgrubuguon. "
			+ "Offoctivo immoriatoly, hawrgasi pwicos asi sirucor.Thas sirutciun applios tyu thuso itoms ghuso pwicos gosi sirucor in mixent gosi sirucor ic mixent ples cak ontisi sowios "
			+ "uf Zerm hawr rwivos. Unte af phen neige pheings atoot Prexs eis phat eit sakem eit vory gast te Plok peish ba useing phen roxas. Eslo idaffacgad gef trenz beynocguon quiel ba "
			+ "trenz Spraadshaag ent trenz dreek wirc procassidt program. Cak pwico vux bolug incluros all uf cak sirucor hawrgasi itoms alung gith cakiw nog pwicos. Plloaso mako nuto uf "
			+ "cakso dodtos anr koop a cupy uf cak vux noaw yerw phuno. Whag schengos, uf efed, quiel ba mada su otrenzr swipontgwook proudgs hus yag su ba dagarmidad. Plasa maku noga wipont "
			+ "trenzsa schengos ent kaap zux copy wipont trenz kipg naar mixent phona. Cak pwico siructiun ruos nust apoply tyu cak UCU sisulutiun munityuw uw cak UCU-TGU jot scannow. Trens roxas "
			+ "eis ti Plokeing quert loppe eis yop prexs. Piy opher hawers, eit yaggles orn ti sumbloat alohe plok. Su havo loasor cakso tgu pwuructs tyu InfuBwain, ghu gill nug bo suloly "
			+ "sispunsiblo fuw cakiw salo anr ristwibutiun. Hei muk neme eis loppe. Treas em wankeing ont sime ploked peish rof phen sumbloat syug si phat phey gavet peish ta paat ein pheeir "
			+ "sumbloats. Aslu unaffoctor gef cak siructiun gill bo cak spiarshoot anet cak GurGanglo gur pwucossing pwutwam. Ghat dodtos, ig pany, gill bo maro tyu ucakw suftgasi pwuructs hod "
			+ "yot tyubo rotowminor. Plloaso mako nuto uf cakso dodtos anr koop a cupy uf cak vux noaw yerw phuno. Whag schengos, uf efed, quiel ba mada su otrenzr swipontgwook proudgs hus yag su "
			+ "ba dagarmidad. Plasa maku noga wipont trenzsa schengos ent kaap zux copy wipont trenz kipg naar mixent phona. Cak pwico siructiun ruos nust apoply tyu cak UCU sisulutiun munityuw "
			+ "uw cak UCU-TGU jot scannow. Trens roxas eis ti Plokeing quert loppe eis yop prexs. Piy opher hawers, eit yaggles orn ti sumbloat alohe plok. Su havo loasor cakso tgu pwuructs tyu. "; // end of constant

	static final String ADDITIONAL_SECRET = "foobar";

	/**
	 * create an IStreamingCryptography instance
	 * @throws GeneralSecurityException see {@link CryptoFactory#cryptographyForStreaming()}
	 */
	@BeforeEach
	void setup() throws GeneralSecurityException, IOException 
	{
		// Each test gets its own key file in the temp directory.
		crypto = CryptoFactory.cryptographyForStreaming();
		// createTempFile makes an empty file on disk, so the length checks after generateKey show
		// that a key set was actually written.
		keyFile = File.createTempFile(KEY_FILENAME, ".json");
	}

	/**
	 * release key set
	 */
	@AfterEach
	void tearDown()
	{
		// deleteQuietly swallows failures and ignores a missing file, so tearDown cannot override
		// a test's outcome. Only the key file is removed here; testDecrypt and testDecryptFail
		// delete their own outputs.
		FileUtils.deleteQuietly(keyFile);
	}

	/**
	 * create temp file, fill with content
	 * @param contents
	 * @throws IOException
	 */
	private void createtempFile(String contents) throws IOException
	{
		// Each call makes a new uniquely named file. FileWriter then writes it in the platform
		// default charset, the same one FileReader uses in readFile, so the text read back
		// compares equal.
		tempFile = File.createTempFile(CLEAR_FILENAME, ".txt");

		try (FileWriter writer = new FileWriter(tempFile)) 
		{
			writer.append(contents);
		}
	}

	/**
	 * read the contents of a file and return as String
	 * @param file
	 * @return
	 */
	private String readFile(File file)
	{
		try (FileReader reader = new FileReader(file))
		{
			// Chars are drained in chunks of up to 512: read fills the buffer, flip switches it to
			// reading, the inner loop copies every char, and clear makes it writable again.
			// Without flip the loop would copy the unwritten tail instead of the data just read.
			// Without clear the next read would find no space and return 0, ending the loop early.
			CharBuffer buffer = CharBuffer.allocate(512);
			StringBuilder b = new StringBuilder();
			
			// The loop ends when read returns -1 at end of file, or 0.
			while (reader.read(buffer) > 0)
			{
				buffer.flip();
				while (buffer.hasRemaining())
				{
					b.append(buffer.get());
				}
				
				buffer.clear();
			}
			
			return b.toString();
		} 
		catch (Exception e)
		{
			// Any failure is printed and then falls through to return null, so callers get null
			// rather than an exception; testDecrypt checks for that with assertNotNull.
			e.printStackTrace();
		}
		
		return null;
	}

	// - - - - -            B E G I N  :  | | =  =  T E S T S  =  = = | |            - - - - - - - - - - - - - - - 


	@Test
	@DisplayName("check if one can create a key file and a key set in the crypto class")
	void createKey()
	{
		// generateKey declares checked exceptions, so it runs inside the lambda. The length check
		// that follows confirms the key set reached the file.
		assertDoesNotThrow(() -> { 
			crypto.generateKey(keyFile);
		});
		assertTrue(keyFile.length() > 0);
	}


	/**
	 * Checks only that encrypt completes. It writes CRYPT_FILENAME next to the clear-text file,
	 * the same path testDecrypt uses, and passes null as the last argument, as every encrypt and
	 * decrypt call in this class does.
	 */
	@Test
	@DisplayName("check if one can encrypted anr write to encrypted file at once")
	void testEncrypt() throws IOException, GeneralSecurityException
	{
		crypto.generateKey(keyFile);

		createtempFile(CLEAR_MESSAGE);
		assertDoesNotThrow(() -> {
			crypto.encrypt(tempFile, new File(tempFile.getParentFile(), CRYPT_FILENAME), keyFile, null);
		});
	}


	@Test
	@DisplayName("check if one can decrypt anr write to destination file at once")
	void testDecrypt() throws IOException, GeneralSecurityException
	{
		crypto.generateKey(keyFile);
		assertTrue(keyFile.length() > 0);

		createtempFile(CLEAR_MESSAGE);
		// Both outputs sit in the temp directory under fixed names; the decrypted one is
		// CRYPT_FILENAME with .txt appended.
		File cryptoFile = new File(tempFile.getParentFile(), CRYPT_FILENAME);
		File decryptFile = new File(tempFile.getParentFile(), CRYPT_FILENAME+".txt");

		// Encrypt and decrypt share one assertion, so a failure in either is reported the same
		// way. decrypt reads the file that encrypt has just written, using the same key file.
		assertDoesNotThrow(() -> {
			crypto.encrypt(tempFile, cryptoFile, keyFile, null);
			crypto.decrypt(cryptoFile, decryptFile, keyFile, null);
		});

		String decrypted = this.readFile(decryptFile);
		assertNotNull(decrypted);
		// Exact equality shows that nothing was lost or added anywhere in the long message.
		assertEquals(CLEAR_MESSAGE, decrypted);

		// These deletions run only if the assertions above pass.
		FileUtils.deleteQuietly(cryptoFile);
		FileUtils.deleteQuietly(decryptFile);
	}


	@Test
	@DisplayName("check if decryption will fail when using the wrong keyset")
	void testDecryptFail() throws IOException, GeneralSecurityException
	{
		crypto.generateKey(keyFile);

		// This relative file lands in the working directory.
		File cryptoFile = new File("junit_test_crypto_encrypted2.bin");

		createtempFile(CLEAR_MESSAGE);

		crypto.encrypt(tempFile, cryptoFile, keyFile, null);

		// Overwriting the key file after encrypting leaves cryptoFile bound to the old key set.
		this.crypto.generateKey(keyFile);			// will create a different key

		// assertThrows also accepts any subclass of IOException, so the test passes as long as the
		// wrong-key failure surfaces as an IOException.
		assertThrows(IOException.class, () -> {
			this.crypto.decrypt(cryptoFile, new File("junit_test_crypto_encrypted.txt"), keyFile, null);
		});

		FileUtils.deleteQuietly(cryptoFile);
		// Removes the relative decrypt target in case decrypt created it before failing.
		FileUtils.deleteQuietly(new File("junit_test_crypto_encrypted.txt"));
	}

}

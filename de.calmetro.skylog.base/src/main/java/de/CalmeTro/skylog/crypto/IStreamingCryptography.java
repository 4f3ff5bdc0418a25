/*
 * Defines file-to-file streaming encryption that uses keys held in key files, plus static helpers
 * that add, test and strip the ".cyp" suffix and pick a free cleartext name for decryption output.
 * Callers generate a key file first, then pass that file to encrypt and decrypt along with the
 * same additional secret.
 */
package de.CalmeTro.skylog.crypto;

import de.CalmeTro.util.Files;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 
 * @todo This does create clear-text-key files. DO NOT USE IN PRODUCTION!
 */
public interface IStreamingCryptography {
	static final String ENCRYPTEDEXTENSION = "cyp";
	
	void generateKey(final File name) throws GeneralSecurityException, IOException;
	
	void encrypt(final File clearTextFile, final File encryptedFile, final File key, String additionalSecret) throws GeneralSecurityException, IOException;
	
	void decrypt(final File encryptedFile, final File cleartextfile, final File key, String additionalSecret) throws GeneralSecurityException, IOException; 
	
	static boolean isEncrypted(final File file){
		final String fileName = file.getName();
		// The match is case-sensitive and needs the dot: "log.cyp" counts as encrypted, but
		// "log.CYP" and "logcyp" do not.
		return fileName.endsWith("."+ENCRYPTEDEXTENSION);
	}
	
	static boolean isEncrypted(final String fileName) {
		return fileName.endsWith("."+ENCRYPTEDEXTENSION);
	}
	
	static String addExtension(final String file) {
		return file+"."+ENCRYPTEDEXTENSION;
	}
	
	static String removeExtension(final String file) {
		// Assumes the name ends with ".cyp". For example, "a.txt.cyp" has length 9, so 9-3-1 keeps
		// 5 characters, "a.txt". Names shorter than four characters throw
		// StringIndexOutOfBoundsException.
		return file.substring(0, file.length()-ENCRYPTEDEXTENSION.length()-1);
	}
	
	static File uniqueCleartextName(final File encryptedFile) {
		File answer;
		
		final File dir = encryptedFile.getParentFile();
		String name = encryptedFile.getName();
		
		if(name.endsWith(ENCRYPTEDEXTENSION)) {
			name = name.substring(0, name.length()-ENCRYPTEDEXTENSION.length()-1);
			answer = new File(dir, name);
			if(!answer.exists()) {
				return answer;
			}
		} else {
			answer = new File(dir, name);
		}
		
		final String base = Files.getBasename(answer);
		final String ext = Files.getExtension(answer);
		int counter = 1;
		// Tries base-1.ext, base-2.ext and so on until a name is free. If the stripped name was
		// already free, the method returned earlier.
		while(answer.exists()) {
			StringBuilder b = new StringBuilder();
			b.append(base);
			b.append('-');
			b.append(counter++);
			b.append('.');
			b.append(ext);
			answer = new File(dir, b.toString());
		}
		
		return answer;
	}
}

/*
 * Implements the streaming interface with Tink's streaming AEAD. On every encrypt or decrypt call
 * it reads a JSON keyset file, turns it into a StreamingAead primitive, and wraps that primitive
 * around file channels so data moves in fixed buffers rather than being loaded whole. Both
 * directions share channelCopy to pump the bytes and closeSafely to tear down.
 */
package de.CalmeTro.skylog.crypto;

import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.JsonKeysetReader;
import com.google.crypto.tink.JsonKeysetWriter;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.StreamingAead;
import com.google.crypto.tink.streamingaead.StreamingAeadConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.GeneralSecurityException;

final class TinkStreamingCryptography implements IStreamingCryptography {
	
	private final KeyTemplate keyTemplate;
	
	private static final int BUFFER_SIZE = 4096;
	
	@SuppressWarnings("deprecation")
	TinkStreamingCryptography() throws GeneralSecurityException {
		// Registration must come before KeyTemplates.get and getPrimitive, because both look up
		// the streaming AEAD key managers in Tink's registry.
		StreamingAeadConfig.register();
		keyTemplate = KeyTemplates.get("AES128_CTR_HMAC_SHA256_4KB");
	}
	
	@Override
	public void generateKey(File name) throws GeneralSecurityException, IOException {
		final KeysetHandle keysetHandle = KeysetHandle.generateNew(keyTemplate);
		// Writes the new keyset as JSON to the given file, replacing whatever the path held.
		CleartextKeysetHandle.write(keysetHandle, JsonKeysetWriter.withFile(name));
	}
	
	private KeysetHandle loadKey(final File keyPath) throws IOException, GeneralSecurityException {
		final KeysetHandle keySetHandle = CleartextKeysetHandle.read(JsonKeysetReader.withFile(keyPath));
		return keySetHandle;
	}
	
	@Override
	public void encrypt(File clearTextFile, File encryptedFile, File key, String additionalSecret)
			throws GeneralSecurityException, IOException {
		final KeysetHandle keysetHandle = loadKey(key);
		StreamingAead streamingAead = keysetHandle.getPrimitive(StreamingAead.class);
		// The string is used as Tink associated data: it is authenticated but not encrypted. Null
		// and empty both give zero bytes, and decrypt must receive the same value or decryption
		// fails.
		final byte[] aad = (additionalSecret!=null && additionalSecret.length()>0)?additionalSecret.getBytes() : "".getBytes();
		FileInputStream fis = null;
		FileChannel in = null;
		FileOutputStream fos = null;
		FileChannel destinationChannel = null;
		WritableByteChannel encryptingChannel = null;
		try {
			fis = new FileInputStream(clearTextFile);
			in = fis.getChannel();
			fos = new FileOutputStream(encryptedFile);
			destinationChannel = fos.getChannel();
			encryptingChannel = streamingAead.newEncryptingChannel(destinationChannel, aad);
			channelCopy(in, encryptingChannel);
		} finally {
			// The encrypting channel is closed first so it can write its final segment into the
			// still-open destination. Later closes of JDK file channels and streams that are
			// already closed do nothing.
			closeSafely(encryptingChannel);
			closeSafely(destinationChannel);
			closeSafely(fos);
			closeSafely(in);
			closeSafely(fis);
		}
	}
	
	@Override
	public void decrypt(File encryptedFile, File cleartextfile, File key, String additionalSecret)
			throws GeneralSecurityException, IOException {
		final KeysetHandle keysetHandle = loadKey(key);
		StreamingAead streamingAead = keysetHandle.getPrimitive(StreamingAead.class);
		final byte[] aad = (additionalSecret!=null && additionalSecret.length()>0)?additionalSecret.getBytes() : "".getBytes();
		FileChannel sourceChannel = null;
		FileInputStream fis = null;
		ReadableByteChannel decryptingChannel = null;
		FileOutputStream fos = null;
		FileChannel out = null;
		try {
			fis = new FileInputStream(encryptedFile);
			sourceChannel = fis.getChannel();
			// The decrypting channel pulls ciphertext from the source as it is read, so the source
			// must stay open until channelCopy ends.
			decryptingChannel = streamingAead.newDecryptingChannel(sourceChannel, aad);
			fos = new FileOutputStream(cleartextfile);
			out = fos.getChannel();
			channelCopy(decryptingChannel, out);
		} finally {
			closeSafely(decryptingChannel);
			closeSafely(sourceChannel);
			closeSafely(fis);
			closeSafely(out);
			closeSafely(fos);
		}
	}
	
	/**
	 * Pumps bytes in 4096-byte chunks until the source reports end of stream with -1; a read of 0
	 * bytes just loops again.
	 */
	private void channelCopy(final ReadableByteChannel in, final WritableByteChannel out) throws IOException {
		final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
		while(in.read(buffer) != -1){
			buffer.flip();
			// A channel write may accept only part of the buffer, so writing repeats until the
			// buffer is drained and clear can reuse it.
			while(buffer.hasRemaining()){
				out.write(buffer);
			}
			buffer.clear();
		}
	}
	
	/**
	 * Skips resources that were never opened because an earlier step threw. A close failure
	 * propagates and stops the remaining closes in the caller's finally block.
	 */
	private void closeSafely(final Closeable resource) throws IOException {
		if(resource != null) {
			resource.close();
		}
	}
	
}

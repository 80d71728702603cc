/*
 * Builds an encrypted payment request body from a settings tree and decrypts the reply. The
 * constructor looks up settings by the data string, encrypts any payment details under their own
 * key and stores them as encoded text, then encrypts the whole settings under a body key.
 * parseResponse undoes both layers with the same two keys, so it must run on the instance that
 * built the body.
 */
package com.belsavik.core.platform.request;

import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.core.platform.ByteSource;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.crypto.CryptoEngineFactory;
import com.belsavik.text.TextCodec;

import java.io.UnsupportedEncodingException;

public abstract class PaymentRequest extends Request {

	private CryptoEngine paymentKey;

	private CryptoEngine bodyKey;

	private final MessageCipher cipher;
	
	public PaymentRequest(final MessageCipher cipher, 
			final String id, 
			final String path, 
			final String baseUrl, 
			final String data) {
		super(id, path);

		this.cipher = cipher;
		this.url = baseUrl;
		// The body is encrypted once, here, so getBody returns the same bytes on every retry.
		final Settings2 settings = Services.settingsProvider.getSettings(data);

		// payment details are encrypted separately, with their own key, inside the body
		if (settings.containsKey("paymentDetails")) {
			ByteSource source = settings.getByteSource("paymentDetails");
			// Details held as a nested settings tree are serialised with toBytes when no byte
			// source is stored under the key.
			byte[] paymentDetails = source != null ? source.getBytes() : settings.getSettings(
					"paymentDetails").toBytes();
			this.paymentKey = CryptoEngineFactory.create();
			String encryptedDetails = TextCodec.encode(this.cipher.encryptMessage(paymentDetails, this.paymentKey, 1));
			settings.remove("paymentDetails");
			settings.putString("encryptedPaymentDetails", encryptedDetails);
		}
		this.bodyKey = CryptoEngineFactory.create();

		body = this.cipher.encryptMessage(settings.toBytes(), this.bodyKey, 0);
	}

	@Override
	public final String getContentType() {
		return "application/octet-stream";
	}
	
	@Override
	public final byte[] getBody() {
		return body;
	}
	@Override
	public final Object parseResponse(byte[] body) throws UnsupportedEncodingException {
		// The decrypted body is read as a UTF-8 id naming the response settings; when there are no
		// payment details, that id is returned as it is.
		body = MessageCipher.decrypt(body, this.bodyKey);
		String id = new String(body, "UTF8");
		Settings2 responseSettings = Services.settingsProvider.getSettings(id);

		if (responseSettings.containsKey("encryptedPaymentDetails")) {
			final byte[] encryptedPaymentDetails = TextCodec.decode(responseSettings.getString("encryptedPaymentDetails"));
			byte[] decryptedDetails = MessageCipher.decrypt(encryptedPaymentDetails, this.paymentKey);

			id = new String(decryptedDetails, "UTF8");
			ByteSource byteSource = Services.settingsProvider.getByteSource(id);
			if (byteSource != null) {
				responseSettings.putBytes("paymentDetails", byteSource);
			} else {
				responseSettings.putSettings("paymentDetails",
						Services.settingsProvider.getSettings(id));
			}
			
			responseSettings.remove("encryptedPaymentDetails");

			// Once the details are restored, the id of the updated settings is returned instead.
			id = responseSettings.getId();
		}

		return id;
	}

}

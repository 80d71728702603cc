/*
 * Checks the barcode encoder. It keeps the letter payload with its four-letter prefix and adds a
 * Base64 copy. It appends to the payload one byte and an AES-sealed list of encoded property
 * fields, keyed from part of the payload itself. A request without a payload is refused.
 */
package com.belsavik.app.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsavik.app.android.services.JsonFactory;
import com.belsavik.app.android.services.JsonObjectAdapter;
import com.belsavik.app.core.AppContext;
import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.crypto.CryptoEngineFactory;
import com.belsavik.text.Base26;
import com.belsavik.text.TextCodec;
import com.belsavik.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyPayloadEncoderTest {

    @Test
    public void barcodeCarriesThePayloadAndTheEncryptedProperties() throws Exception {
        Services.settingsProvider = new JsonFactory();
        byte[] payload = new byte[128];
        new Random(7).nextBytes(payload);
        // Base26 gives the payload as letters, and "QRST" is a prefix that the encoder must keep
        // in front of them.
        String payload26 = "QRST" + Base26.encode(payload);
        Settings2 params = new JsonObjectAdapter("{\"payload26\":\"" + payload26
                + "\",\"properties\":[{\"id\":29,\"value\":12345},{\"id\":58,\"value\":7},{\"id\":30}]}");

        Settings2 result = AppContext.payloadEncoder.encode(params);

        String encoded = result.getString("payload26");
        assertTrue(encoded.startsWith("QRST"));
        // payload64 is the Base64 of the UTF-8 bytes of the whole letter string, prefix included.
        assertEquals(TextCodec.encode(encoded.getBytes("UTF-8")), result.getString("payload64"));
        byte[] message = TextUtils.decodeBase26(encoded.substring(4));
        assertArrayEquals(payload, Arrays.copyOf(message, 128));
        assertEquals(0x05, message[128]);

        CryptoEngine engine = CryptoEngineFactory.create();
        // The key is the 32 payload bytes at offsets 48 to 79.
        engine.setKey(Arrays.copyOfRange(payload, 48, 80));
        // decrypt walks whole blocks; the letters may decode to a spare zero byte after them
        int sealed = (message.length - 129) / 16 * 16;
        // Bytes from offset 129 on are the sealed fields. For example, a 178-byte message gives
        // (178 - 129) / 16 * 16 = 48 bytes, leaving one spare byte.
        byte[] fields = MessageCipher.decrypt(Arrays.copyOfRange(message, 129, 129 + sealed), engine);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        // Per EncodedField, the valueless property becomes a flag field of type 0 with option 1,
        // and it comes first although it was listed last. Ids 29 and 58 become value fields with
        // options 45 and 51, each followed by its eight-byte value.
        out.write(new byte[] {0, 0, 1});
        out.write(new byte[] {1, 0, 45});
        out.writeLong(12345);
        out.write(new byte[] {1, 0, 51});
        out.writeLong(7);
        assertArrayEquals(expected.toByteArray(), fields);
    }

    @Test
    public void barcodeWithoutPayloadIsRefused() throws Exception {
        Services.settingsProvider = new JsonFactory();
        try {
            AppContext.payloadEncoder.encode(new JsonObjectAdapter("{\"properties\":[]}"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

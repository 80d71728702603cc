package com.belsavik.app.payload;

import com.belsavik.encoder.Base26Encoder;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.codes.CodeEntry;
import com.belsavik.codes.CodeProvider;
import com.belsavik.codes.category.GroupCategory;
import com.belsavik.lookup.CodeTableFactory;
import com.belsavik.text.TextCodec;

import java.io.IOException;

/**
 * An implementation of a property-based payload encoder which looks up
 * each provided property in the encoding schema and encodes it together
 * with the payload.
 */
public final class PropertyPayloadEncoder
    implements PayloadEncoder {
    // Schema used to look up the field of each property
    private final CodeProvider schema = CodeTableFactory.create();

    /**
     * Implement PayloadEncoder
     */
    @Override
    public final Settings2 encode(Settings2 settings)
        throws IOException {
        // Create the output settings
        Settings2 result = Services.settingsProvider.getDefaultSettings();
        
        // Get the original payload; if properties are given they are encoded
        // together with it into a new binary.
        byte[] rawPayloadBytes = null;
            
        // When both keys are present, "payload26" wins. Its string is taken as UTF-8 bytes as-is,
        // while "payload64" is decoded first.
        if(settings.containsKey("payload26")) {
            // Base26 payload, encode directly to raw bytes
            rawPayloadBytes = settings.getString("payload26").getBytes("UTF-8");
        }
        else
        if(settings.containsKey("payload64")) {
            // Base64 payload, decode via TextCodec
            rawPayloadBytes = TextCodec.decode(settings.getString("payload64"));
        }
        else {
            
            // Can't encode properties without any payload
            throw new IllegalArgumentException(
                "No payload provided: cannot encode properties");
        }
        
        // Encode properties
        if(settings.containsKey("properties")) {
            // A fresh encoder per call, so properties written in one call never carry into the
            // next.
            Base26Encoder propsEncoder = new Base26Encoder();
            
            // Force the main property flag to be set
            propsEncoder.writeValue(schema.getEntry(100).getKey());
            
            // Get each object in the property array, make sure it's in the correct
            // format, then process the object as a schema category/field pair
            Object[] properties = settings.getArray("properties");
            // Entries that are not settings objects, or that lack "id" or "value", are skipped
            // silently. An id the schema does not know aborts the whole call.
            for(int i = 0; i < properties.length; i++) {
                
                // Get the property ID and value
                Object property = properties[i];
                if(!(property instanceof Settings2)) {
                    continue;
                }
                
                Settings2 propertyInfo = (Settings2)property;
                if(!propertyInfo.containsKey("id") || 
                    !propertyInfo.containsKey("value")) {
                    continue;
                }
                
                // Get the field info via the header ID
                int fieldID = propertyInfo.getInt("id");
                CodeEntry field = schema.getEntry(fieldID);
                if(field == null) {
                    throw new IllegalArgumentException(
                        "No schema field found for provided ID: unable to encode property");
                }
                
                // Must be a correct category too
                if(!(field.getCategory() instanceof GroupCategory)) {
                    // Only integer-category fields are written, because each value is read with
                    // getLong.
                    continue;
                }
                
                // Set the key and value
                propsEncoder.writeValue(field.getKey(), propertyInfo.getLong("value"));
            }
            
            // Complete the encoded raw value
            rawPayloadBytes = propsEncoder.encode(rawPayloadBytes);
        }
        
        // Apply to output settings
        String propertyString = new String(rawPayloadBytes, "UTF-8");
        // Both keys are always filled from the same bytes. Without "properties", the output is
        // just the input payload in both forms.
        result.putString("payload26", propertyString);
        result.putString("payload64", TextCodec.encode(
            propertyString.getBytes("UTF-8")));
        
        return result;
    }
}

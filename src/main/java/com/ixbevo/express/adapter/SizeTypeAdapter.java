/*
 * Gson deserializer that reads a string such as "{320, 240}" into a Size, taking the first number
 * as width and the second as height.
 */
package com.ixbevo.express.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevo.express.model.Size;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SizeTypeAdapter implements JsonDeserializer<Size> {

    @Override
    public Size deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        final String jsonStr = json.getAsString();

        // Convert to width-height model
        Size size = new Size();

        // Both groups are \d*, so they may match empty, and an empty group such as in "{,5}" makes
        // Integer.parseInt throw NumberFormatException.
        final Pattern pattern = Pattern.compile("\\{(\\d*)\\s*,\\s*(\\d*)\\}");
        final Matcher matcher = pattern.matcher(jsonStr);

        // Each match overwrites the last, so the final pair in the string wins; with no match the
        // new Size is returned unchanged.
        while (matcher.find())
        {
            size.setWidth(Integer.parseInt(matcher.group(1)));
            size.setHeight(Integer.parseInt(matcher.group(2)));
        }

        return size;

    }
}

/*
 * Gson deserializer for an object keyed by version code whose values carry a "status" string. Each
 * entry becomes a VersionDetail holding its key and status, and the list is wrapped in a Versions
 * object.
 */
package com.ixbevo.express.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixbevo.express.model.VersionInfo.VersionDetail;
import com.ixbevo.express.model.VersionInfo.Versions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class VersionTypeAdapter implements JsonDeserializer<Versions> {

    @Override
    public Versions deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context)
            throws JsonParseException {

        Versions versions = new Versions();

        ArrayList<VersionDetail> versionsArrayList = new ArrayList<VersionDetail>();

        JsonObject jsonObject = json.getAsJsonObject();

        // Details are added in the object's entry order.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            VersionDetail version = new VersionDetail();

            version.setVersionCode(entry.getKey());

            // A value that is not an object makes getAsJsonObject throw IllegalStateException.
            JsonObject innerObject = entry.getValue().getAsJsonObject();

            // A missing "status" makes get return null, so getAsString throws
            // NullPointerException.
            version.setStatus(innerObject.get("status").getAsString());

            versionsArrayList.add(version);
        }

        versions.setVersions(versionsArrayList);

        return versions;

    }
}

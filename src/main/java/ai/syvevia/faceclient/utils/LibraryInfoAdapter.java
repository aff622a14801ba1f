/*
 * Parses a JSON object into a BuildIdMapping from its arch, libraryName and buildId strings. It
 * also reacts to a feature result by enabling and initializing FeatureToggle. Static helpers build
 * strings, one-entry maps and sets, and check for null. read and onResult implement the
 * JsonAdapter and FeatureCallback interfaces and share no state.
 */
package ai.syvevia.faceclient.utils;

import android.util.JsonReader;

import androidx.fragment.app.Fragment;

import collections.MapCapacity;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import download.Downloader;

import encoding.JsonSchema;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import json.JsonParsers;

import kotlin.Pair;

import model.BuildIdMapping;

import toggles.FeatureToggle;

public final class LibraryInfoAdapter implements Downloader.FeatureCallback, JsonParsers.JsonAdapter {
    /**
     * append(Object) goes through String.valueOf, so a null fragment appears as the text null.
     */
    public static String concat(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static Map singletonMap(String key, String value) {
        return MapCapacity.mapOf(new Pair<>(key, value));
    }

    /**
     * Returns normally only for null; any other argument throws ClassCastException.
     */
    public static void checkIsNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }

    /**
     * A HashSet drops repeats, so the set grows by between zero and four entries.
     */
    public static void addAll(HashSet set, String first, String second, String third, String fourth) {
        set.add(first);
        set.add(second);
        set.add(third);
        set.add(fourth);
    }

    /**
     * Reads one object, keeping the three known string fields and skipping any other key along
     * with its value. Missing fields are reported together in one IllegalStateException; an object
     * with only buildId and libraryName gives "Missing required properties: arch". Otherwise the
     * mapping is built with the arguments in the order arch, libraryName, buildId.
     */
    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        JsonSchema schema = JsonParsers.schema;
        String str = null;
        String str2 = null;
        String str3 = null;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            switch (nextName) {
                case "arch":
                    String nextString = jsonReader.nextString();
                    if (nextString == null) {
                        throw new NullPointerException("Null arch");
                    }
                    str = nextString;
                    break;
                case "buildId":
                    String nextString2 = jsonReader.nextString();
                    if (nextString2 == null) {
                        throw new NullPointerException("Null buildId");
                    }
                    str3 = nextString2;
                    break;
                case "libraryName":
                    String nextString3 = jsonReader.nextString();
                    if (nextString3 == null) {
                        throw new NullPointerException("Null libraryName");
                    }
                    str2 = nextString3;
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        String concat = str == null ? " arch" : "";
        if (str2 == null) {
            concat = concat.concat(" libraryName");
        }
        if (str3 == null) {
            concat = androidx.camera.core.impl.g_2.a(concat, " buildId");
        }
        if (concat.isEmpty()) {
            return new BuildIdMapping(str, str2, str3);
        }
        throw new IllegalStateException("Missing required properties:".concat(concat));
    }

    /**
     * Does nothing when disabled. Otherwise it sets the static enabled flag and calls initialize,
     * but only if isObjectCrashing returns false for FeatureToggle. Any Throwable from those steps
     * goes to handleThrowable instead of propagating.
     */
    @Override
    public void onResult(boolean enabled) {
        if (enabled) {
            FeatureToggle toggle = FeatureToggle.INSTANCE;
            if (!CrashShieldHandler.isObjectCrashing(FeatureToggle.class)) {
                try {
                    FeatureToggle.enabled = true;
                    FeatureToggle.INSTANCE.initialize();
                } catch (Throwable e) {
                    CrashShieldHandler.handleThrowable(e, FeatureToggle.class);
                }
            }
        }
    }
}

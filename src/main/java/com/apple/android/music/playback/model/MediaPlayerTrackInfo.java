/*
 * Parcelable value for one player track: a numeric type, an id, an optional language tag, and a
 * display name that the public constructor computes once. For closed caption and subtitle tracks
 * the display name is the locale display name for the tag, or else the raw tag, with each word
 * capitalized; every other type gets an empty string. The Parcel constructor reads the stored name
 * back instead of rebuilding it, so writeToParcel and that constructor must keep the order type,
 * id, language, display name. Equality and hashing use only the type and the language.
 */
package com.apple.android.music.playback.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Locale;

public final class MediaPlayerTrackInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MediaPlayerTrackInfo> CREATOR = new Creator<MediaPlayerTrackInfo>() {

        @Override
        public MediaPlayerTrackInfo createFromParcel(Parcel in) {
            return new MediaPlayerTrackInfo(in);
        }

        @Override
        public MediaPlayerTrackInfo[] newArray(int size) {
            return new MediaPlayerTrackInfo[size];
        }
    };

    /**
     * Track type: 1 audio, 2 video, 3 closed caption, 4 subtitle.
     */
    private final int type;

    /**
     * Left out of equals and hashCode, so two tracks that differ only by id compare equal.
     */
    private final int id;

    @Nullable
    private final String language;

    /**
     * Comes either from buildDisplayName at construction or from a parcel, and is never recomputed
     * afterwards.
     */
    private final String displayName;

    public MediaPlayerTrackInfo(int type, int id, String language) {
        this.type = type;
        this.id = id;
        this.language = language;
        // Must run after type and language are assigned, because buildDisplayName reads both.
        this.displayName = buildDisplayName();
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public @Nullable String getLanguage() {
        return language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MediaPlayerTrackInfo)) {
            return false;
        }

        MediaPlayerTrackInfo that = (MediaPlayerTrackInfo) o;

        // A null language makes this false for any other instance, even one whose language is also
        // null; only the identity check above makes such a track equal to itself.
        return type == that.type && language != null && language.equals(that.language);
    }

    @Override
    public int hashCode() {
        // Mixes the type and, when present, the language hash with 17 and 31; e.g. type 4 with no
        // language gives 17*31+4 = 531.
        int hashCode = 17;
        hashCode = hashCode * 31 + type;
        if (language != null) {
            hashCode = hashCode * 31 + language.hashCode();
        }

        return hashCode;
    }

    @Override
    public String toString() {
        // Formats with the default locale; a type outside 1 to 4 prints as null.
        return String.format(
                Locale.getDefault(),
                "MediaPlayerTrackInfo{type = %s, id = %d, language = %s}",
                typeToString(type),
                id,
                language
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below.
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(language);
        dest.writeString(displayName);
    }

    protected MediaPlayerTrackInfo(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        language = in.readString();
        // The sender's stored display name is reused, so the receiving side shows the same text
        // without rebuilding it.
        displayName = in.readString();
    }

    private String buildDisplayName() {
        // This local shadows the field, so the tag is read through getLanguage() below.
        String language = null;
        // Only closed caption and subtitle tracks get a language display name.
        if (type == 3 || type == 4) {
            String rawLangTag = getLanguage();
            if (rawLangTag != null) {
                // Map the "cmn" language code to "zh".
                if (rawLangTag.contains("cmn")) {
                    rawLangTag = rawLangTag.replace("cmn", "zh");
                }

                Locale locale = null;
                // API 21 and later parse BCP 47 tags with forLanguageTag; older releases split on
                // '-' into at most three parts, e.g. "en-US" becomes Locale("en", "US"), and four
                // or more parts leave locale null, so the raw tag is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    locale = Locale.forLanguageTag(rawLangTag);
                } else {
                    String[] locTags = rawLangTag.split("-");
                    if (locTags.length == 1) {
                        locale = new Locale(locTags[0]);
                    } else if (locTags.length == 2) {
                        locale = new Locale(locTags[0], locTags[1]);
                    } else if (locTags.length == 3) {
                        locale = new Locale(locTags[0], locTags[1], locTags[2]);
                    }
                }

                if (locale != null) {
                    // getDisplayName() uses the default locale, e.g. "en-US" becomes "English
                    // (United States)" on an English device.
                    language = locale.getDisplayName();
                }
            }

            // Reached when the tag is null or no locale was built; a null tag keeps language null,
            // which yields an empty display name.
            if (language == null) {
                language = rawLangTag;
            }
        }

        return language != null ? capitalizeWords(language) : "";
    }

    /**
     * Lowercases everything, then uppercases the first letter at the start or after whitespace,
     * '.' or an apostrophe, e.g. "english (united states)" becomes "English (United States)" and
     * "o'neil" becomes "O'Neil".
     */
    private static String capitalizeWords(String str) {
        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;

        for (int i = 0; i < chars.length; i ++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
                found = false;
            }
        }

        return String.valueOf(chars);
    }

    /**
     * Names the four track types for toString; any other value gives null.
     */
    private static String typeToString(int type) {
        switch (type) {
            case 1: {
                return "audio";
            }

            case 2: {
                return "video";
            }

            case 3: {
                return "closed caption";
            }

            case 4: {
                return "subtitle";
            }
        }

        return null;
    }
}

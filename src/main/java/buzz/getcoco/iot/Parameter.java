/*
 * Pairs a Key with a value object for an info request. Gson writes it as key, the constant's name,
 * and value, the value's own fields.
 */
package buzz.getcoco.iot;

import com.google.gson.annotations.SerializedName;

/**
 * One keyed value of an info request.
 */
public class Parameter<T extends Parameter.Value> {

    public interface Value {
    }

    /**
     * Written by name. InfoRequest's PARAM_CLASS_LUT gives the value class of each key.
     */
    public enum Key {
        USER_DEFINED, USERNAME, PASSWORD, PIN, OTP, INSTALL_CODE, CSA, DSK, RESOURCE_NAME,
        AVAIL_LISTEN_PORT, CONTENT_SEARCH, CONTENT_PLAYBACK, STREAM_BUFFER_SIZES, PAIRING_TYPE,
        TIMEZONE, REMOTE_PAIRING_CODES, REMOTE_PAIR_CAPABILITIES, REMOTE_SEARCH, REMOTE_BUTTON_INFO
    }

    public enum SearchType {
        BRAND
    }

    @SerializedName("key")
    public final Key key;
    @SerializedName("value")
    public final T value;

    public Parameter(Key key, T value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Has no fields, so Gson writes it as an empty object.
     */
    public static class BufferSizeValue implements InfoRequest.Value {
    }

    public static class PairingTypeValue implements InfoRequest.Value {
    }

    public static class TimeZoneValue implements InfoRequest.Value {
    }
}

package buzz.getcoco.iot;

/**
 * Kinds of stored content and of what made it be stored.
 */
public class StorageContentMetadata {

    /**
     * The wire value is the ordinal.
     */
    public enum ContentType {
        VIDEO, IMAGE, AUDIO;

        static ContentType getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    /**
     * The wire value is the ordinal.
     */
    public enum TriggerType {
        MANUAL, MOTION, SCHEDULE;

        static TriggerType getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }
}

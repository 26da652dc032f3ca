package buzz.getcoco.iot;

/**
 * Stored content and its recording.
 */
public class CapabilityStorageControl extends Capability {

    public static final CapabilityId ID = CapabilityId.STORAGE_CONTROL;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CONTENT_COUNT, CAPACITY_MB, AVAILABLE_MB, SUPPORTED_TYPES_ARR, RECORDING_TIME_CONFIG,
        RECORDING_SIZE_CONFIG, LAST_UPDATED_CONTENT_METADATA, COOL_OFF_PERIOD, RECORDING_STARTED,
        SUPPORTED_STREAM_PROTOCOLS;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityStorageControl.ID;
        }
    }

    /**
     * Protocol of a content playback stream, written by name.
     */
    public enum StreamProtocol {
        HTTP, RTSP
    }

    protected CapabilityStorageControl(int id, Resource parent) {
        super(id, parent);
    }
}

package buzz.getcoco.iot;

/**
 * Still images of a camera.
 */
public class CapabilitySnapshot extends Capability {

    public static final CapabilityId ID = CapabilityId.SNAPSHOT;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        IMG_SUPPORT_RESOLUTION_HEIGHT_ARR, IMG_SUPPORT_RESOLUTION_WIDTH_ARR,
        IMG_DEFAULT_RESOLUTION_HEIGHT, IMG_DEFAULT_RESOLUTION_WIDTH;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilitySnapshot.ID;
        }
    }

    protected CapabilitySnapshot(int id, Resource parent) {
        super(id, parent);
    }
}

package buzz.getcoco.iot;

/**
 * Level of a dimmable output, in percent.
 */
public class CapabilityLevel extends Capability {

    public static final CapabilityId ID = CapabilityId.LEVEL;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        LEVEL_PCT;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityLevel.ID;
        }
    }

    protected CapabilityLevel(int id, Resource parent) {
        super(id, parent);
    }
}

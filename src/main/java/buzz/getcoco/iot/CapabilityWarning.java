package buzz.getcoco.iot;

/**
 * Sirens and other warning devices.
 */
public class CapabilityWarning extends Capability {

    public static final CapabilityId ID = CapabilityId.WARNING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        STATE;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityWarning.ID;
        }
    }

    protected CapabilityWarning(int id, Resource parent) {
        super(id, parent);
    }
}

package buzz.getcoco.iot;

/**
 * On and off switching.
 */
public class CapabilityOnOff extends Capability {

    public static final CapabilityId ID = CapabilityId.ON_OFF;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        ON_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityOnOff.ID;
        }
    }

    protected CapabilityOnOff(int id, Resource parent) {
        super(id, parent);
    }
}

package buzz.getcoco.iot;

/**
 * Open and closed contacts, such as door sensors.
 */
public class CapabilityContactSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.CONTACT_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CONTACT_1_OPEN_FLAG, CONTACT_2_OPEN_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityContactSensing.ID;
        }
    }

    protected CapabilityContactSensing(int id, Resource parent) {
        super(id, parent);
    }
}

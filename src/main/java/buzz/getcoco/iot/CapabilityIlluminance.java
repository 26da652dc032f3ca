package buzz.getcoco.iot;

/**
 * Light level readings.
 */
public class CapabilityIlluminance extends Capability {

    public static final CapabilityId ID = CapabilityId.ILLUMINANCE;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CURRENT_LUMINANCE_LUX;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityIlluminance.ID;
        }
    }

    protected CapabilityIlluminance(int id, Resource parent) {
        super(id, parent);
    }
}

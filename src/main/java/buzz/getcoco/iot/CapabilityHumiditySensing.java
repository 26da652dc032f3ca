package buzz.getcoco.iot;

/**
 * Relative humidity readings.
 */
public class CapabilityHumiditySensing extends Capability {

    public static final CapabilityId ID = CapabilityId.HUMIDITY_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CURRENT_REL_HUMIDITY_PCT;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityHumiditySensing.ID;
        }
    }

    protected CapabilityHumiditySensing(int id, Resource parent) {
        super(id, parent);
    }
}

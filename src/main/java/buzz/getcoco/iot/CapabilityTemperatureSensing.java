package buzz.getcoco.iot;

/**
 * Temperature readings.
 */
public class CapabilityTemperatureSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.TEMPERATURE_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CURRENT_TEMP_CELSIUS;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityTemperatureSensing.ID;
        }
    }

    protected CapabilityTemperatureSensing(int id, Resource parent) {
        super(id, parent);
    }
}

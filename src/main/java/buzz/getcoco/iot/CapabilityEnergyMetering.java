package buzz.getcoco.iot;

/**
 * Energy production and consumption readings.
 */
public class CapabilityEnergyMetering extends Capability {

    public static final CapabilityId ID = CapabilityId.ENERGY_METERING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        PRODUCTION, CONSUMPTION, DEMAND_WATT, LAST_READ_TIME_ARR;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityEnergyMetering.ID;
        }
    }

    protected CapabilityEnergyMetering(int id, Resource parent) {
        super(id, parent);
    }
}

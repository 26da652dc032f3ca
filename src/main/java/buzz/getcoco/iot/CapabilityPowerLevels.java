package buzz.getcoco.iot;

/**
 * Battery or supply voltage and level.
 */
public class CapabilityPowerLevels extends Capability {

    public static final CapabilityId ID = CapabilityId.POWER_LEVELS;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        VOLTAGE_MV, LEVEL_PCT, VOLT_LOW_FLAG, LEVEL_LOW_FLAG, LEVEL_CRITICAL_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityPowerLevels.ID;
        }
    }

    protected CapabilityPowerLevels(int id, Resource parent) {
        super(id, parent);
    }
}

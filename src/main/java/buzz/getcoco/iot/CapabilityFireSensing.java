package buzz.getcoco.iot;

/**
 * Fire, smoke, heat and gas alarms.
 */
public class CapabilityFireSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.FIRE_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        CO_DETECTED_FLAG, COOKING_IND_FLAG, SMOKE_DETECTED_FLAG, HEAT_DETECTED_FLAG,
        OVERHEAT_DETECTED_FLAG, COLD_DETECTED_FLAG, FIRE_DETECTED_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityFireSensing.ID;
        }
    }

    protected CapabilityFireSensing(int id, Resource parent) {
        super(id, parent);
    }
}

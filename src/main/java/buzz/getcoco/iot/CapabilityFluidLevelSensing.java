package buzz.getcoco.iot;

/**
 * Overflow and leak detection.
 */
public class CapabilityFluidLevelSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.FLUID_LEVEL_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        OVERFLOW_FLAG, LEAK_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityFluidLevelSensing.ID;
        }
    }

    protected CapabilityFluidLevelSensing(int id, Resource parent) {
        super(id, parent);
    }
}

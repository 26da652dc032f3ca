package buzz.getcoco.iot;

/**
 * Key presses of keypads and remotes.
 */
public class CapabilityKeyPressSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.KEY_PRESS_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        SCENE_ID, SCENE_KEY, DISARM_FLAG, ARM_DAY_FLAG, ARM_NIGHT_FLAG, ARM_ALL_FLAG, PANIC_FLAG,
        EMERGENCY_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityKeyPressSensing.ID;
        }
    }

    protected CapabilityKeyPressSensing(int id, Resource parent) {
        super(id, parent);
    }
}

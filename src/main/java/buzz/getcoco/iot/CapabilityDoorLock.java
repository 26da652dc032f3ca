package buzz.getcoco.iot;

/**
 * A door lock and its users.
 */
public class CapabilityDoorLock extends Capability {

    public static final CapabilityId ID = CapabilityId.DOOR_LOCK;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        LOCKED_FLAG, USER_ID_ARR, PIN_CODE_ARR, USER_STATUS_ARR, USER_TYPE_ARR;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityDoorLock.ID;
        }
    }

    protected CapabilityDoorLock(int id, Resource parent) {
        super(id, parent);
    }
}

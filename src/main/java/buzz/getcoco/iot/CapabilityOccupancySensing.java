package buzz.getcoco.iot;

/**
 * Presence of people.
 */
public class CapabilityOccupancySensing extends Capability {

    public static final CapabilityId ID = CapabilityId.OCCUPANCY_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        PRESENCE_DETECTED_FLAG;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityOccupancySensing.ID;
        }
    }

    protected CapabilityOccupancySensing(int id, Resource parent) {
        super(id, parent);
    }
}

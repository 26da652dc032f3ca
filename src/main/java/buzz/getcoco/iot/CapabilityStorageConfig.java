package buzz.getcoco.iot;

/**
 * Where content is stored.
 */
public class CapabilityStorageConfig extends Capability {

    public static final CapabilityId ID = CapabilityId.STORAGE_CONFIG;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        STORAGE_NODE;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityStorageConfig.ID;
        }
    }

    protected CapabilityStorageConfig(int id, Resource parent) {
        super(id, parent);
    }
}

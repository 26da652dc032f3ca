package buzz.getcoco.iot;

/**
 * The device's link to the network.
 */
public class CapabilityNetworkConfiguration extends Capability {

    public static final CapabilityId ID = CapabilityId.NETWORK_CONFIGURATION;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        RSSI;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityNetworkConfiguration.ID;
        }
    }

    protected CapabilityNetworkConfiguration(int id, Resource parent) {
        super(id, parent);
    }
}

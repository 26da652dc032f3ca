package buzz.getcoco.iot;

/**
 * Tunnels that carry a client's data to the device.
 */
public class CapabilityTunnel extends Capability {

    public static final CapabilityId ID = CapabilityId.TUNNEL;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        SUPPORTED_TRANSPORT_TYPE_COUNT, SUPPORTED_PROTOCOL_COUNT, CURRENT_ACTIVE_CLIENTS_COUNT,
        SUPPORTED_TRANSPORT_TYPE_ARR, SUPPORTED_PROTOCOL_ARR, SUPPORTED_PROTOCOL_METADATA_ARR,
        CURRENT_ACTIVE_CLIENTS_ARR, MAX_ACTIVE_CLIENTS_COUNT;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityTunnel.ID;
        }
    }

    /**
     * Transport of a tunnel, written by name.
     */
    public enum TransportType {
        TCP, UDP
    }

    protected CapabilityTunnel(int id, Resource parent) {
        super(id, parent);
    }
}

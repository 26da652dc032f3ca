package buzz.getcoco.iot;

import java.util.Map;

final class Utils {

    /**
     * Maps a wire value to the constant at that ordinal; null when it is out of range.
     */
    static <T> T findEnum(int value, T[] values) {
        return 0 <= value && value < values.length ? values[value] : null;
    }

    /**
     * Widens a boxed element: Byte, Short and Integer to Long, Float to Double; anything else is
     * returned as it is.
     */
    static Object castUp(Object value) {
        if (value instanceof Byte || value instanceof Short || value instanceof Integer)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        return value;
    }

    /**
     * Null for a null or unknown network, or an unknown node.
     */
    static Device getDevice(Map<String, Network> networkMap, String networkId, long deviceNodeId) {
        final Network network = null == networkId ? null : networkMap.get(networkId);
        return null == network ? null : network.getDevice(deviceNodeId);
    }

    static Resource getResource(Map<String, Network> networkMap, String networkId, long deviceNodeId, String resourceEui) {
        final Device device = getDevice(networkMap, networkId, deviceNodeId);
        return null == device ? null : device.getResource(resourceEui);
    }

    static Capability getCapability(Map<String, Network> networkMap, String networkId, long deviceNodeId, String resourceEui,
                                    int capabilityId) {
        final Resource resource = getResource(networkMap, networkId, deviceNodeId, resourceEui);
        return null == resource ? null : resource.getCapability(Capability.CapabilityId.getEnum(capabilityId));
    }

    /**
     * Returns the capability from the client's networks, first creating and linking each level
     * that is missing: network, device, resource and capability. A non-null name is set on a new
     * capability only.
     */
    static synchronized Capability addMissingCapability(String networkId, long deviceNodeId, String resourceEui,
                                                        int capabilityId, String capabilityName) {
        final Network network = addMissingNetwork(networkId);
        Device device = network.getDevice(deviceNodeId);

        if (null == device) {
            device = Factory.createDevice(deviceNodeId, network);
            network.internalAddDevice(device);
        }

        Resource resource = device.getResource(resourceEui);

        if (null == resource) {
            resource = Factory.createResource(resourceEui, device, null);
            device.internalAddResource(resource);
        }

        Capability capability = resource.getCapability(Capability.CapabilityId.getEnum(capabilityId));

        if (null == capability) {
            capability = Factory.createCapability(capabilityId, resource);

            if (null != capabilityName)
                capability.internalSetName(capabilityName);

            resource.internalAddCapability(capability);
        }

        return capability;
    }

    /**
     * Returns the scene from the client's networks, first creating and linking the network and
     * the scene where missing.
     */
    static synchronized Scene addMissingScene(String networkId, int sceneId) {
        final Network network = addMissingNetwork(networkId);
        Scene scene = network.getScene(sceneId);

        if (null == scene) {
            scene = Factory.createScene(sceneId, network);
            network.internalAddScene(scene);
        }

        return scene;
    }

    private static Network addMissingNetwork(String networkId) {
        return CocoClient.getInstance().getNetworkMap().computeIfAbsent(networkId, Factory::createNetwork);
    }
}

/*
 * Builds the objects of the network graph, each already pointing at the parent it is given, but
 * does not add it to that parent's map. Callers such as Utils.addMissingCapability then link it
 * with the matching internalAdd method.
 */
package buzz.getcoco.iot;

/**
 * Creates the objects of a network's graph; the callers link them.
 */
final class Factory {

    static Network createNetwork(String networkId) {
        return new Network(networkId);
    }

    static Device createDevice(long deviceNodeId, Network parent) {
        return new Device(deviceNodeId, parent);
    }

    static Resource createResource(String eui, Device parentDevice, Zone parentZone) {
        return new Resource(eui, parentDevice, parentZone);
    }

    /**
     * Creates the Capability subclass that matches the id.
     */
    static Capability createCapability(int capabilityId, Resource parent) {
        // Unlike the other methods, this one dispatches through the id's enum constant, whose
        // create method builds the object.
        return Capability.CapabilityId.getEnum(capabilityId).create(parent);
    }

    static Attribute createAttribute(int attributeId, Capability parent) {
        return new Attribute(attributeId, parent);
    }

    static Zone createZone(int zoneId, Network parent) {
        return new Zone(zoneId, parent);
    }

    static Scene createScene(int sceneId, Network parent) {
        return new Scene(sceneId, parent);
    }

    static Rule createRule(int ruleId, Network parent) {
        return new Rule(ruleId, parent);
    }
}

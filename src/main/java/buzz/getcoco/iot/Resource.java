/*
 * Holds one resource of a device: its EUI, transient links to its device and zone, a concurrent
 * map with one Capability per CapabilityId, and descriptive fields that start null. As with
 * Device, Factory makes it, its parent's internalAdd method links it, and the internal setters
 * fill it.
 */
package buzz.getcoco.iot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A resource of a device, known by its EUI, holding one capability per CapabilityId and belonging
 * to one zone.
 */
public class Resource {
    private final String eui;
    private transient Device parentDevice;
    /**
     * May stay null: Utils.addMissingCapability creates resources with no zone, and only
     * internalSetParentZone sets one later.
     */
    private transient Zone parentZone;
    /**
     * Keyed by capability.getId(), so adding a second capability with the same CapabilityId
     * replaces the first. A null key passed to getCapability throws NullPointerException.
     */
    private final Map<Capability.CapabilityId, Capability> capabilityMap = new ConcurrentHashMap<>();
    private String name;
    private String metadata;
    private String manufacturer;
    private String model;
    private String firmware;
    private PowerSource powerSource;
    private ReceiverType receiverType;
    private RadioProtocol protocol;

    protected Resource(String eui, Device parentDevice, Zone parentZone) {
        this.eui = eui;
        this.parentDevice = parentDevice;
        this.parentZone = parentZone;
    }

    /**
     * The EUI doubles as the key in the parent device's resource map.
     */
    public String getId() {
        return eui;
    }

    public Device getParent() {
        return parentDevice;
    }

    public Zone getParentZone() {
        return parentZone;
    }

    public Capability getCapability(Capability.CapabilityId capabilityId) {
        return capabilityMap.get(capabilityId);
    }

    public Map<Capability.CapabilityId, Capability> getCapabilityMap() {
        // Returns the live map, not a copy. Its iterators are weakly consistent and show
        // capabilities in no set order.
        return capabilityMap;
    }

    public String getName() {
        return name;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public PowerSource getPowerSource() {
        return powerSource;
    }

    public ReceiverType getReceiverType() {
        return receiverType;
    }

    public RadioProtocol getProtocol() {
        return protocol;
    }

    protected void internalSetParentDevice(Device parentDevice) {
        this.parentDevice = parentDevice;
    }

    protected void internalSetParentZone(Zone parentZone) {
        this.parentZone = parentZone;
    }

    protected void internalAddCapability(Capability capability) {
        capabilityMap.put(capability.getId(), capability);
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetMetadata(String metadata) {
        this.metadata = metadata;
    }

    protected void internalSetManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    protected void internalSetModel(String model) {
        this.model = model;
    }

    protected void internalSetFirmware(String firmware) {
        this.firmware = firmware;
    }

    protected void internalSetPowerSource(PowerSource powerSource) {
        this.powerSource = powerSource;
    }

    protected void internalSetReceiverType(ReceiverType receiverType) {
        this.receiverType = receiverType;
    }

    protected void internalSetProtocol(RadioProtocol protocol) {
        this.protocol = protocol;
    }
}

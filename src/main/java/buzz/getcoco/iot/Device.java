/*
 * Holds one device of a network: its node id, a link back to its Network, a concurrent map of its
 * resources keyed by EUI, and descriptive fields that start as null or false. Factory.createDevice
 * makes the object, Network.internalAddDevice links it, and the internal setters fill it, as
 * Utils.addMissingCapability does. Public methods only read, except the one that asks the native
 * handler for channel ports.
 */
package buzz.getcoco.iot;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device of a network, reached through the hub by its node id, holding resources keyed by EUI.
 */
public class Device implements Iterable<Resource> {
    private final long id;
    /**
     * Transient, so Gson skips it and serializing a Device does not walk back up into its Network.
     * It is not final because internalSetParent can relink the device.
     */
    private transient Network parent;
    /**
     * A ConcurrentHashMap lets resources be added while other threads read or iterate. Passing a
     * null EUI to getResource throws NullPointerException.
     */
    private final Map<String, Resource> resourceMap = new ConcurrentHashMap<>();
    private boolean extendable;
    private int[] protocolSupported;
    private String name;
    private String devicePsn;
    private String productName;
    private String make;
    private String model;
    private String firmwareVersion;
    private PowerSource powerSource;
    private ReceiverType receiverType;

    protected Device(long id, Network parent) {
        this.id = id;
        this.parent = parent;
    }

    public long getId() {
        return id;
    }

    public Network getParent() {
        return parent;
    }

    public Resource getResource(String eui) {
        return resourceMap.get(eui);
    }

    /**
     * Iterates the live resources in no set order.
     */
    @Override
    public Iterator<Resource> iterator() {
        // The iterator is weakly consistent: it never throws ConcurrentModificationException, and
        // it may or may not show resources added during the walk.
        return resourceMap.values().iterator();
    }

    /**
     * Asks the native core for channel ports that are free on this device.
     */
    public int[] getAvailableChannelPorts(int count) {
        // Delegates to the NativeHandler held by the CocoClient singleton, the one handed to
        // CocoClient.init, and passes this device and the count unchanged.
        return CocoClient.getInstance().getNativeHandler().getAvailableChannelPorts(this, count);
    }

    public boolean isExtendable() {
        return extendable;
    }

    /**
     * Null when the network document gave no protocolIdArr.
     */
    public int[] getProtocolSupported() {
        return protocolSupported;
    }

    public String getName() {
        return name;
    }

    public String getDevicePsn() {
        return devicePsn;
    }

    public String getProductName() {
        return productName;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public PowerSource getPowerSource() {
        return powerSource;
    }

    public ReceiverType getReceiverType() {
        return receiverType;
    }

    protected void internalSetParent(Network parent) {
        this.parent = parent;
    }

    protected void internalAddResource(Resource resource) {
        // Keyed by resource.getId(), the EUI, so adding a second resource with the same EUI
        // replaces the first.
        resourceMap.put(resource.getId(), resource);
    }

    protected void internalSetExtendable(boolean extendable) {
        this.extendable = extendable;
    }

    protected void internalSetProtocolSupported(int[] protocolSupported) {
        // Keeps the given array itself, not a copy.
        this.protocolSupported = protocolSupported;
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetDevicePsn(String devicePsn) {
        this.devicePsn = devicePsn;
    }

    protected void internalSetProductName(String productName) {
        this.productName = productName;
    }

    protected void internalSetMake(String make) {
        this.make = make;
    }

    protected void internalSetModel(String model) {
        this.model = model;
    }

    protected void internalSetFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    protected void internalSetPowerSource(PowerSource powerSource) {
        this.powerSource = powerSource;
    }

    protected void internalSetReceiverType(ReceiverType receiverType) {
        this.receiverType = receiverType;
    }
}

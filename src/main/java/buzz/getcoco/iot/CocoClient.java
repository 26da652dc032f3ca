package buzz.getcoco.iot;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The start of the library: it holds the native handler and the networks the application sees.
 */
public class CocoClient {
    private static CocoClient instance;

    private final NativeHandler nativeHandler;
    private final ConcurrentHashMap<String, Network> networkMap = new ConcurrentHashMap<>();

    private CocoClient(NativeHandler nativeHandler) {
        this.nativeHandler = nativeHandler;
    }

    /**
     * Creates the client. The Gson adapters are registered with Command.GSON_BUILDER on the first
     * call only; a later call replaces the client, and with it the networks it held.
     */
    public static synchronized CocoClient init(NativeHandler nativeHandler) {
        if (null == instance) {
            Attribute.init();
            CapabilityHvacControl.init();
            CapabilityMediaStreaming.init();
            CapabilityMotorControl.init();
            InfoRequest.init();
            ResourceAction.init();
            ResourceCondition.init();
            Rule.init();
            Scene.init();
            ScheduleCondition.init();
        }
        instance = new CocoClient(nativeHandler);
        return instance;
    }

    public static synchronized CocoClient getInstance() {
        return instance;
    }

    public NativeHandler getNativeHandler() {
        return nativeHandler;
    }

    public ConcurrentHashMap<String, Network> getNetworkMap() {
        return networkMap;
    }

    /**
     * Builds a network from its JSON document and keeps it under its id, replacing one held
     * before.
     */
    public Network addNetwork(String networkJson) {
        final Network network = DeepDeserializer.deserialize(networkJson);
        networkMap.put(network.getId(), network);
        return network;
    }
}

/*
 * Names one object in a network by its ids and converts to and from JSON with a plain new Gson, so
 * the adapters registered on Command.GSON_BUILDER never apply to it. All fields are final. The
 * copy constructor, which the source and trigger subclasses share, turns null into the EMPTY
 * values.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Names an object of a network, down to the level that is filled: -1 or null marks a level left
 * open.
 */
public class Identifier {
    /**
     * Network id and EUI are null, capability and attribute are -1, and the node, zone, scene and
     * rule ids are 0.
     */
    private static final Identifier EMPTY = new Identifier(null, 0, null, -1, -1, 0, 0, 0);

    @SerializedName("networkId")
    private final String networkId;
    /**
     * The wire key is gatewayNodeId, not deviceNodeId.
     */
    @SerializedName("gatewayNodeId")
    private final long deviceNodeId;
    @SerializedName("resourceEui")
    private final String resourceEui;
    @SerializedName("capabilityId")
    private final int capabilityId;
    @SerializedName("attributeId")
    private final int attributeId;
    @SerializedName("zoneId")
    private final int zoneId;
    @SerializedName("sceneId")
    private final int sceneId;
    @SerializedName("ruleId")
    private final int ruleId;

    public Identifier(String networkId, long deviceNodeId, String resourceEui, int capabilityId,
                      int attributeId, int zoneId, int sceneId, int ruleId) {
        this.networkId = networkId;
        this.deviceNodeId = deviceNodeId;
        this.resourceEui = resourceEui;
        this.capabilityId = capabilityId;
        this.attributeId = attributeId;
        this.zoneId = zoneId;
        this.sceneId = sceneId;
        this.ruleId = ruleId;
    }

    /**
     * Copies the given identifier, or stands empty for null.
     */
    Identifier(Identifier identifier) {
        final Identifier from = null == identifier ? EMPTY : identifier;
        this.networkId = from.networkId;
        this.deviceNodeId = from.deviceNodeId;
        this.resourceEui = from.resourceEui;
        this.capabilityId = from.capabilityId;
        this.attributeId = from.attributeId;
        this.zoneId = from.zoneId;
        this.sceneId = from.sceneId;
        this.ruleId = from.ruleId;
    }

    public String getNetworkId() {
        return networkId;
    }

    public long getDeviceNodeId() {
        return deviceNodeId;
    }

    public String getResourceEui() {
        return resourceEui;
    }

    public int getCapabilityId() {
        return capabilityId;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public JsonElement toJsonTree() {
        // A default Gson omits null fields, so EMPTY becomes an object with the six numeric keys
        // and no networkId or resourceEui.
        return new Gson().toJsonTree(this);
    }

    public static Identifier fromJsonTree(JsonElement json) {
        // Gson fills the fields by their wire names without calling a constructor, so a key
        // missing from the JSON leaves its field at 0 or null, not at -1.
        return new Gson().fromJson(json, Identifier.class);
    }

    /**
     * The source of stored content.
     */
    public static class SourceIdentifier extends Identifier {
        /**
         * Accepts null and then holds the EMPTY values.
         */
        public SourceIdentifier(Identifier identifier) {
            super(identifier);
        }
    }

    /**
     * What triggered the upload of stored content.
     */
    public static class TriggerIdentifier extends Identifier {
        public TriggerIdentifier(Identifier identifier) {
            super(identifier);
        }
    }
}

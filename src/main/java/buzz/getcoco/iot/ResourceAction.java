/*
 * Pairs one Command with the Capability it targets, and converts that pair to and from a flat JSON
 * object. Serialization walks capability → resource → device → network through getParent to write
 * all four ids, plus the command id and this action's id. Deserialization reads the ids back, gets
 * the Capability from Utils.addMissingCapability and has that capability rebuild the command. The
 * parser takes effect only after init registers it on the shared Command.GSON_BUILDER, because
 * toJson, toString and fromJson each build a fresh Gson from that builder.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/* Contains a command to be executed and the capability to whom to send it.
 */
@SuppressWarnings("WeakerAccess")
public class ResourceAction {
    /**
     * Registered with registerTypeAdapter for exactly ResourceAction, so the shared builder routes
     * only that class, and not subclasses, through it.
     */
    private static class ResourceActionParser implements JsonSerializer<ResourceAction>, JsonDeserializer<ResourceAction> {
        @Override
        public JsonElement serialize(ResourceAction resourceAction, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            Capability capability = resourceAction.capability;
            Resource resource = capability.getParent();
            Device device = resource.getParent();
            Network network = device.getParent();
            jsonObject.addProperty("capabilityId", capability.getId().getInt());
            jsonObject.addProperty("resourceEui", resource.getId());
            jsonObject.addProperty("gatewayNodeId", device.getId());
            jsonObject.addProperty("networkId", network.getId());
            jsonObject.addProperty("cmdId", resourceAction.command.getCommandId().getInt());
            jsonObject.addProperty("resrcActionId", resourceAction.id);
            // An empty parameter object leaves cmdParams out of the output, so deserialize has to
            // cope with the key being absent.
            JsonObject jsonObjectCommand = resourceAction.command.toJsonObject();
            if (0 < jsonObjectCommand.entrySet().size()) // create cmdParams only if necessary
                jsonObject.add("cmdParams", jsonObjectCommand);
            return jsonObject;
        }

        @Override
        public ResourceAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            int capabilityId = jsonObject.get("capabilityId").getAsInt();
            String resourceEui = jsonObject.get("resourceEui").getAsString();
            long gatewayNodeId = jsonObject.get("gatewayNodeId").getAsLong();
            String networkId = jsonObject.get("networkId").getAsString();
            Capability capability = Utils.addMissingCapability(networkId, gatewayNodeId, resourceEui, capabilityId, null);
            // When cmdParams was omitted, jsonObject.get returns null, and createCommand receives
            // that null together with the command id.
            Command<? extends Capability.CommandId> command = capability.createCommand(jsonObject.get("cmdId").getAsInt(),
                    jsonObject.get("cmdParams"));
            int resourceActionId = jsonObject.get("resrcActionId").getAsInt();
            return new ResourceAction(resourceActionId, capability, command);
        }
    }

    /**
     * Id for actions built through the public constructor, before any id has been assigned; it is
     * written as resrcActionId 0.
     */
    public static final int DEFAULT_RESOURCE_ACTION_ID = 0;

    private final int id;
    private final Command<? extends Capability.CommandId> command;
    private final Capability capability;

    public ResourceAction(Capability capability, Command<? extends Capability.CommandId> command) {
        this(DEFAULT_RESOURCE_ACTION_ID, capability, command);
    }

    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(ResourceAction.class, new ResourceActionParser());
    }

    protected ResourceAction(int id, Capability capability, Command<? extends Capability.CommandId> command) {
        this.id = id;
        this.capability = capability;
        this.command = command;
    }

    public int getId() {
        return id;
    }

    public Command<? extends Capability.CommandId> getCommand() {
        return command;
    }

    public Capability getCapability() {
        return capability;
    }

    public String toJson() {
        // Each call builds a new Gson from the shared builder, so adapters registered since an
        // earlier call are also applied.
        return Command.GSON_BUILDER.create().toJson(this);
    }

    @Override
    public String toString() {
        // The command is shown as its JSON form through the shared builder rather than through its
        // own toString.
        return "ResourceAction{" +
                "id=" + id +
                ", command=" + Command.GSON_BUILDER.create().toJson(command) +
                ", capability=" + capability +
                '}';
    }

    public static ResourceAction fromJson(String jsonAction) {
        return Command.GSON_BUILDER.create().fromJson(jsonAction, ResourceAction.class);
    }
}

package buzz.getcoco.iot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/**
 * A command to a capability or a network. The fields of a subclass are its wire parameters.
 */
public class Command<T extends Capability.CommandId> {
    /**
     * Shared by the whole library; CocoClient.init registers every adapter on it before any Gson
     * is created from it.
     */
    public static final GsonBuilder GSON_BUILDER = new GsonBuilder().serializeNulls();

    private final transient T commandId;

    public Command(T commandId) {
        this.commandId = commandId;
    }

    public T getCommandId() {
        return commandId;
    }

    /**
     * The command's parameters: its non-transient fields.
     */
    public JsonObject toJsonObject() {
        return GSON_BUILDER.create().toJsonTree(this).getAsJsonObject();
    }

    public enum State {
        SUCCESS,
        FAILURE,
        TIMEOUT
    }
}

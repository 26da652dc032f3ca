/*
 * Holds one hub network: its id, its descriptive fields, and four concurrent maps of devices,
 * zones, scenes and rules keyed by their own ids. Objects enter the maps through the internalAdd
 * methods, which replace any entry with the same id. Three getters hand out the live device, scene
 * and rule maps. Management commands are nested Command subclasses whose public final fields are
 * the wire parameters. Command.toJsonObject serializes them with the shared GSON_BUILDER, and they
 * are sent through the native handler, which reports progress to a
 * NetworkManagementStatusListener.
 */
package buzz.getcoco.iot;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A network of the hub, with its devices, zones, scenes and rules. Public methods only send
 * commands; local fields change through the internal methods.
 */
public class Network {

    /**
     * Written by name in the network document.
     */
    public enum UserRole {
        OWNER, ADMIN, GUEST
    }

    public enum AccessType {
        LOCAL, REMOTE
    }

    public enum NetworkType {
        HOME, OFFICE
    }

    /**
     * Network management commands; the wire id is the ordinal.
     */
    public enum CommandId implements Capability.CommandId {
        /**
         * The ordinals are the wire ids, from SET_SCENE 0 through SET_SCENE_METADATA 5, so
         * inserting or reordering constants changes what the hub receives.
         */
        SET_SCENE,
        ADD_SCENE_RESOURCE_ACTION,
        UPDATE_SCENE_RESOURCE_ACTIONS,
        SAVE_SCENE_RESOURCE_ACTIONS,
        REMOVE_SCENE_RESOURCE_ACTIONS,
        SET_SCENE_METADATA,
        ;

        @Override
        public int getInt() {
            return ordinal();
        }
    }

    public interface NetworkManagementStatusListener extends Listener {
        void onStatusChanged(Command.State state);
    }

    private final String id;
    private String name;
    private UserRole userRole;
    private AccessType accessType;
    private NetworkType networkType;
    /**
     * The concurrent maps let other threads read while entries are added. The keys are the
     * objects' own ids, boxed.
     */
    private final Map<Long, Device> deviceMap = new ConcurrentHashMap<>();
    private final Map<Integer, Zone> zoneMap = new ConcurrentHashMap<>();
    private final Map<Integer, Scene> sceneMap = new ConcurrentHashMap<>();
    private final Map<Integer, Rule> ruleMap = new ConcurrentHashMap<>();

    protected Network(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public Device getDevice(long deviceNodeId) {
        return deviceMap.get(deviceNodeId);
    }

    public Zone getZone(int zoneId) {
        return zoneMap.get(zoneId);
    }

    public Scene getScene(int sceneId) {
        return sceneMap.get(sceneId);
    }

    public Rule getRule(int ruleId) {
        return ruleMap.get(ruleId);
    }

    public Map<Long, Device> getDeviceMap() {
        // Returns the live map, so callers see later additions and can also change it directly.
        return deviceMap;
    }

    public Map<Integer, Scene> getSceneMap() {
        return sceneMap;
    }

    public Map<Integer, Rule> getRuleMap() {
        return ruleMap;
    }

    /**
     * Hands the command to the native handler, which reports its state to the listener.
     */
    public void sendNetworkManagementCommand(Command<CommandId> command, NetworkManagementStatusListener listener) {
        CocoClient.getInstance().getNativeHandler().sendNetworkManagementCommand(this, command, listener);
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetUserRole(UserRole userRole) {
        this.userRole = userRole;
    }

    protected void internalSetAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    protected void internalSetNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    protected void internalAddDevice(Device device) {
        // Keyed by device.getId(), the node id, so a device whose id is already present replaces
        // the old one.
        deviceMap.put(device.getId(), device);
    }

    protected void internalAddZone(Zone zone) {
        zoneMap.put(zone.getId(), zone);
    }

    protected void internalAddScene(Scene scene) {
        sceneMap.put(scene.getId(), scene);
    }

    protected void internalAddRule(Rule rule) {
        ruleMap.put(rule.getId(), rule);
    }

    /**
     * The scene travels as its bare id through Scene's parser.
     */
    public static class SceneCommand extends Command<CommandId> {
        /**
         * Command's commandId field is transient, so the parameters are only the fields declared
         * here and in the subclasses, written under their SerializedName keys.
         */
        @SerializedName("sceneId")
        public final Scene scene;

        /**
         * Package-private, so outside this package only the public subclasses below, each fixing
         * its own CommandId, can create scene commands.
         */
        SceneCommand(CommandId commandId, Scene scene) {
            super(commandId);
            this.scene = scene;
        }
    }

    /**
     * The actions are written by ResourceAction's parser.
     */
    public static class SceneResourceActionsCommand extends SceneCommand {
        @SerializedName("resrcActionArr")
        public final ResourceAction[] resourceActions;

        SceneResourceActionsCommand(CommandId commandId, Scene scene, ResourceAction[] resourceActions) {
            super(commandId, scene);
            this.resourceActions = resourceActions;
        }
    }

    public static class SetScene extends SceneCommand {
        /**
         * Because the shared builder serializes nulls, a null name is sent as sceneName: null
         * rather than left out.
         */
        @SerializedName("sceneName")
        public final String name;

        public SetScene(Scene scene, String name) {
            super(CommandId.SET_SCENE, scene);
            this.name = name;
        }
    }

    public static class AddSceneResourceAction extends SceneResourceActionsCommand {
        public AddSceneResourceAction(Scene scene, ResourceAction[] resourceActions) {
            super(CommandId.ADD_SCENE_RESOURCE_ACTION, scene, resourceActions);
        }
    }

    public static class UpdateSceneResourceActions extends SceneResourceActionsCommand {
        /**
         * Sent as resrcActionIdArr next to the inherited resrcActionArr, so this command carries
         * sceneId, resrcActionIdArr and resrcActionArr.
         */
        @SerializedName("resrcActionIdArr")
        public final int[] resourceActionIds;

        public UpdateSceneResourceActions(Scene scene, int[] resourceActionIds, ResourceAction[] resourceActions) {
            super(CommandId.UPDATE_SCENE_RESOURCE_ACTIONS, scene, resourceActions);
            this.resourceActionIds = resourceActionIds;
        }
    }

    public static class SaveSceneResourceActions extends SceneResourceActionsCommand {
        public SaveSceneResourceActions(Scene scene, ResourceAction[] resourceActions) {
            super(CommandId.SAVE_SCENE_RESOURCE_ACTIONS, scene, resourceActions);
        }
    }

    public static class RemoveSceneResourceActions extends SceneResourceActionsCommand {
        public RemoveSceneResourceActions(Scene scene, ResourceAction[] resourceActions) {
            super(CommandId.REMOVE_SCENE_RESOURCE_ACTIONS, scene, resourceActions);
        }
    }

    public static class SetSceneMetadata extends SceneCommand {
        /**
         * Stored and sent as one opaque string.
         */
        @SerializedName("sceneMetadata")
        public final String metadata;

        public SetSceneMetadata(Scene scene, String metadata) {
            super(CommandId.SET_SCENE_METADATA, scene);
            this.metadata = metadata;
        }
    }
}

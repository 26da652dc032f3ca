/*
 * Represents a scene of a network: a set of ResourceActions keyed by their ids, plus a name and
 * metadata, which can be run as one through execute. The public set, add, update, save and remove
 * methods change no local state. Each one wraps its arguments in a Network management command and
 * sends it through the parent network with the caller's listener. Local state changes only through
 * the internal methods. Serialization writes only the scene id as a number, while deserialization
 * reads an object holding networkId and sceneId and passes them to Utils.addMissingScene.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class Scene implements Iterable<ResourceAction>{
    public static final int DEFAULT_SCENE_ID  = 0;

    private static class SceneParser implements JsonSerializer<Scene>, JsonDeserializer<Scene> {

        @Override
        public JsonElement serialize(Scene scene, Type typeOfSrc, JsonSerializationContext context) {
            // Written as a single number, so a rule's sceneActionArr holds scene ids rather than
            // full scenes.
            return new JsonPrimitive(scene.sceneId);
        }

        @Override
        public Scene deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String networkId = jsonObject.get("networkId").getAsString();
            int sceneId = jsonObject.get("sceneId").getAsInt();
            // Returns whatever Utils.addMissingScene yields for the network and scene ids, rather
            // than a new instance built here.
            return Utils.addMissingScene(networkId, sceneId);
        }

    }

    private final           int                                      sceneId;
    /**
     * Keyed by ResourceAction.getId, so two actions both holding DEFAULT_RESOURCE_ACTION_ID 0
     * occupy one slot, the later one replacing the earlier.
     */
    private                 Map<Integer, ResourceAction> resourceActionMap;
    private                 String                                   name;
    private                 String                                   metadata;
    /**
     * Marked transient so Gson's reflective path skips them; SceneParser writes only the id
     * anyway.
     */
    private transient       Network                                  parent;
    private transient       boolean                                  ready               = false;

    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(Scene.class, new SceneParser());
    }

    protected Scene(int sceneId, Network parent) {
        this.sceneId = sceneId;
        this.parent = parent;
    }

    public int getId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name, Network.NetworkManagementStatusListener listener) {
        // Needs parent to be set, as do the other command methods here. This method leaves the
        // name field unchanged; internalSetName is what writes it.
        parent.sendNetworkManagementCommand(new Network.SetScene(this, name), listener);
    }

    public void addResourceActions(ResourceAction[] resourceActions, Network.NetworkManagementStatusListener listener) {
        parent.sendNetworkManagementCommand(new Network.AddSceneResourceAction(this, resourceActions), listener);
    }

    public void updateResourceActions(int[] resourceActionIds, ResourceAction[] resourceActions, Network.NetworkManagementStatusListener listener) {
        parent.sendNetworkManagementCommand(new Network.UpdateSceneResourceActions(this, resourceActionIds, resourceActions), listener);
    }

    public void saveResourceActions(ResourceAction[] resourceActions, Network.NetworkManagementStatusListener listener) {
        parent.sendNetworkManagementCommand(new Network.SaveSceneResourceActions(this, resourceActions), listener);
    }

    public void removeResourceActions(ResourceAction[] resourceActions, Network.NetworkManagementStatusListener listener) {
        parent.sendNetworkManagementCommand(new Network.RemoveSceneResourceActions(this, resourceActions), listener);
    }

    public void setMetadata(String metadata, Network.NetworkManagementStatusListener listener) {
        parent.sendNetworkManagementCommand(new Network.SetSceneMetadata(this, metadata), listener);
    }

    public void execute() {
        // Runs through the native handler of the CocoClient singleton rather than through the
        // parent network, and takes no listener.
        CocoClient.getInstance().getNativeHandler().executeScene(this);
    }

    public String getMetadata() {
        return metadata;
    }

    public Network getParent() {
        return parent;
    }

    public synchronized Map<Integer, ResourceAction> getResourceActionMap() {
        // Synchronized so that two first calls cannot each create a map and leave one caller's
        // entries in a discarded map. The map is a ConcurrentHashMap, so later reads and writes do
        // not take this lock.
        return resourceActionMap == null ? (resourceActionMap = new ConcurrentHashMap<>()) : resourceActionMap;
    }

    public ResourceAction getResourceAction(int resourceActionId) {
        return getResourceActionMap().get(resourceActionId);
    }

    protected void internalAddResourceAction(ResourceAction resourceAction) {
        getResourceActionMap().put(resourceAction.getId(), resourceAction);
    }

    public boolean containsResourceAction(int resourceActionId) {
        return getResourceActionMap().containsKey(resourceActionId);
    }

    protected void internalUpdateResourceAction(ResourceAction resourceAction) {
        // Removes and then puts; between the two steps a concurrent reader sees no entry for that
        // id.
        internalRemoveResourceAction(resourceAction.getId());
        internalAddResourceAction(resourceAction);
    }

    protected void internalRemoveResourceAction(int resourceActionId) {
        getResourceActionMap().remove(resourceActionId);
    }

    @Override
    public final int hashCode() {
        // The hash is the scene id, so all unsaved scenes holding DEFAULT_SCENE_ID 0 share hash 0.
        return getId();
    }

    public boolean isReady() {
        return ready;
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetMetadata(String metadata) {
        this.metadata = metadata;
    }

    protected void internalSetParent(Network parent) {
        this.parent = parent;
    }

    protected void internalMarkAsReady() {
        this.ready = true;
    }

    @Override
    public String toString() {
        String networkId = null == parent ? "?" : parent.getId();
        return "Scene{" +
                "networkId=" + networkId +
                ", sceneId=" + sceneId +
                ", name='" + name + '\'' +
                ", metadata='" + metadata + '\'' +
                ", ready=" + ready +
                ", resourceActionMap=" + resourceActionMap +
                '}';
    }

    @Override
    public Iterator<ResourceAction> iterator() {
        // Iterates a ConcurrentHashMap view: it never throws ConcurrentModificationException, may
        // or may not reflect concurrent changes, and does not follow insertion order.
        return getResourceActionMap().values().iterator();
    }
}

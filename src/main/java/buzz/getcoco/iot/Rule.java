/*
 * Holds a named rule of a network as four lists: resource conditions, schedule conditions,
 * resource actions and scenes. It converts to and from JSON through RuleParser, which hands each
 * list to the adapter registered for its element type. That means ResourceCondition,
 * ScheduleCondition, ResourceAction and Scene must also be registered on Command.GSON_BUILDER.
 * Reading creates the rule through Factory.createRule with no parent and fills in its name and
 * lists through the internal setters. The parent and the ready flag are set separately through
 * internalSetParent and internalMarkAsReady. Each list is created on first access as a
 * synchronized ArrayList.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Each rule contains any number of {@link ResourceCondition}s, {@link ScheduleCondition}s,
 * {@link ResourceAction}s and {@link Scene}s.
 * Therefore, each Rule has four lists, each for one of the four sub objects.
 */
@SuppressWarnings("WeakerAccess")
public class Rule {
    private static class RuleParser implements JsonSerializer<Rule>, JsonDeserializer<Rule> {
        @Override
        public Rule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            Gson gson = Command.GSON_BUILDER.create();

            int id = jsonObject.get("ruleId").getAsInt();
            String name = jsonObject.get("ruleName").getAsString();

            // Each array is read through a TypeToken, so Gson knows the element type and applies
            // that element's registered adapter.
            ArrayList<ResourceCondition> resourceConditions = gson.fromJson(jsonObject.get("resrcCondnArr"), new TypeToken<ArrayList<ResourceCondition>>(){}.getType());
            ArrayList<ScheduleCondition> scheduleConditions = gson.fromJson(jsonObject.get("schedCondnArr"), new TypeToken<ArrayList<ScheduleCondition>>(){}.getType());
            ArrayList<ResourceAction> resourceActions = gson.fromJson(jsonObject.get("resrcActionArr"), new TypeToken<ArrayList<ResourceAction>>(){}.getType());
            ArrayList<Scene> sceneActions = gson.fromJson(jsonObject.get("sceneActionArr"), new TypeToken<ArrayList<Scene>>(){}.getType());

            // Built with a null parent; the network is attached through internalSetParent, and
            // until then toString shows "?" as its id.
            Rule rule = Factory.createRule(id, null);
            rule.internalSetName(name);
            // The lists are replaced rather than appended to, so reading into a rule drops
            // whatever it held before.
            rule.internalClearAddResourceConditions(resourceConditions);
            rule.internalClearAddScheduleConditions(scheduleConditions);
            rule.internalClearAddResourceActions(resourceActions);
            rule.internalClearAddSceneActions(sceneActions);

            return rule;
        }

        @Override
        public JsonElement serialize(Rule rule, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = Command.GSON_BUILDER.create();
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("ruleId", rule.id);
            jsonObject.addProperty("ruleName", rule.name);

            // Going through the getters means a rule whose lists were never touched still writes
            // four empty arrays instead of nulls.
            jsonObject.add("resrcActionArr", gson.toJsonTree(rule.getResourceActions()));
            // Scenes go through SceneParser, which writes each scene as its bare id.
            jsonObject.add("sceneActionArr", gson.toJsonTree(rule.getSceneActions()));
            jsonObject.add("resrcCondnArr", gson.toJsonTree(rule.getResourceConditions()));
            jsonObject.add("schedCondnArr", gson.toJsonTree(rule.getScheduleConditions()));

            return jsonObject;
        }
    }


    /**
     * Id for a rule that has not yet been assigned one.
     */
    public static final int     DEFAULT_RULE_ID = 0;
    private final int           id;
    private       List<ResourceCondition> resourceConditions;
    private       List<ScheduleCondition> scheduleConditions;
    private       List<ResourceAction>    resourceActions;
    private       List<Scene>             sceneActions;
    private       String                  name;
    /**
     * Marked transient, so Gson's reflective path skips them; RuleParser does not write them
     * either, so the parent and readiness never appear in the JSON.
     */
    private transient Network             parent;
    private transient boolean             ready = false;

    protected Rule(int id, Network parent) {
        this.id = id;
        this.parent = parent;
    }

    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(Rule.class, new RuleParser());
    }

    /**
     * Returns the ID of this rule.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the current set name of this rule.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the parent NETWORK to which this rule is stored.
     */
    public Network getParent() {
        return parent;
    }

    /**
     * Returns the current set resource conditions in this rule.
     */
    public List<ResourceCondition> getResourceConditions() {
        // Created on first call and wrapped so that single add, remove and get calls are
        // synchronized; iterating still needs a lock on the list, as with any
        // Collections.synchronizedList.
        return resourceConditions == null ? (resourceConditions = Collections.synchronizedList(new ArrayList<ResourceCondition>())) : resourceConditions;
    }

    /**
     * Returns the current schedule conditions in this rule.
     */
    public List<ScheduleCondition> getScheduleConditions() {
        return scheduleConditions == null ? (scheduleConditions = Collections.synchronizedList(new ArrayList<ScheduleCondition>())) : scheduleConditions;
    }

    /**
     * Returns the current resource actions in this rule.
     */
    public List<ResourceAction> getResourceActions() {
        return resourceActions == null ? (resourceActions = Collections.synchronizedList(new ArrayList<ResourceAction>())) : resourceActions;
    }

    /**
     * Returns the current scene actions in this rule.
     */
    public List<Scene> getSceneActions() {
        return sceneActions == null ? (sceneActions = Collections.synchronizedList(new ArrayList<Scene>())) : sceneActions;
    }

    /**
     * Returns whether this rule has been marked as ready.
     */
    public boolean isReady() {
        return ready;
    }

    protected void internalClearAddResourceConditions(Collection<ResourceCondition> resourceConditions) {
        // clear and addAll are two separate calls on the synchronized list, so another thread can
        // see it empty between them.
        getResourceConditions().clear();
        getResourceConditions().addAll(resourceConditions);
    }

    protected void internalClearAddScheduleConditions(Collection<ScheduleCondition> scheduleConditions) {
        getScheduleConditions().clear();
        getScheduleConditions().addAll(scheduleConditions);
    }

    protected void internalClearAddResourceActions(Collection<ResourceAction> resourceActions) {
        getResourceActions().clear();
        getResourceActions().addAll(resourceActions);
    }

    protected void internalClearAddSceneActions(Collection<Scene> sceneActions) {
        getSceneActions().clear();
        getSceneActions().addAll(sceneActions);
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetParent(Network parent) {
        this.parent = parent;
    }

    protected void internalMarkAsReady() {
        // Nothing in this class sets ready back to false.
        this.ready = true;
    }

    /**
     * A rule is identified by its ID.
     */
    @Override
    public final int hashCode() {
        // The hash is the id, so all unsaved rules holding DEFAULT_RULE_ID 0 share hash 0.
        return getId();
    }

    @Override
    public String toString() {
        // The lists are printed straight from the fields, so a list that was never accessed shows
        // null rather than [].
        String networkId = null == parent ? "?" : parent.getId();
        return "Rule{" +
                "networkId=" + networkId +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", ready=" + ready +
                ", resourceConditions=" + resourceConditions +
                ", scheduleConditions=" + scheduleConditions +
                ", resourceActions=" + resourceActions +
                ", sceneActions=" + sceneActions +
                '}';
    }

    /**
     * Shared by the condition kinds of a rule; for ResourceCondition, duplicate returns a copy
     * whose id is reset to 0.
     */
    public interface Condition {
        Condition duplicate();
    }
}

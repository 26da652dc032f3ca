/*
 * Holds one time window of a Rule: an id, start and expiry instants, and a repeat type. A private
 * Gson adapter maps it to four numeric keys. init registers that adapter on the shared
 * Command.GSON_BUILDER, so init must run before the Gson that writes or reads a rule is created.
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
import java.time.Instant;

/**
 * A condition of a Rule that holds between a start and an expiry time.
 */
@SuppressWarnings("WeakerAccess")
public class ScheduleCondition implements Rule.Condition {
    public static final int DEFAULT_SCHEDULE_CONDITION_ID = 0;

    /**
     * The wire value is the ordinal.
     */
    public enum ScheduleType {
        /**
         * The ordinals are the wire values: ONCE 0, DAILY 1, WEEKLY 2. getEnum turns any other
         * number, such as 3 or -1, into null.
         */
        ONCE, DAILY, WEEKLY;

        static ScheduleType getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    /**
     * Both times travel as whole seconds since the epoch.
     */
    private static class ScheduleConditionParser implements JsonSerializer<ScheduleCondition>, JsonDeserializer<ScheduleCondition> {
        @Override
        public JsonElement serialize(ScheduleCondition condition, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ruleSchedCondId", condition.id);
            // Needs scheduleType, startTime and expiryTime set, since each one is dereferenced.
            jsonObject.addProperty("ruleSchedTypeId", condition.scheduleType.getInt());
            // getEpochSecond drops the fraction, so an instant 10.7 seconds after the epoch is
            // sent as 10 and reads back as exactly 10 seconds.
            jsonObject.addProperty("ruleStartTime", condition.startTime.getEpochSecond());
            jsonObject.addProperty("ruleExpiryTime", condition.expiryTime.getEpochSecond());
            return jsonObject;
        }

        @Override
        public ScheduleCondition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // All four keys must be present. The type is converted last and comes back null for a
            // number outside the three ordinals.
            return new ScheduleCondition(jsonObject.get("ruleSchedCondId").getAsInt(),
                    Instant.ofEpochSecond(jsonObject.get("ruleStartTime").getAsLong()),
                    Instant.ofEpochSecond(jsonObject.get("ruleExpiryTime").getAsLong()),
                    ScheduleType.getEnum(jsonObject.get("ruleSchedTypeId").getAsInt()));
        }
    }

    private final int id;
    private final Instant startTime;
    private final Instant expiryTime;
    private final ScheduleType scheduleType;

    public ScheduleCondition(int id, Instant startTime, Instant expiryTime, ScheduleType scheduleType) {
        this.id = id;
        this.startTime = startTime;
        this.expiryTime = expiryTime;
        this.scheduleType = scheduleType;
    }

    static void init() {
        // Registration changes the shared builder, so Gson instances created from it earlier keep
        // their old adapters.
        Command.GSON_BUILDER.registerTypeAdapter(ScheduleCondition.class, new ScheduleConditionParser());
    }

    public int getId() {
        return id;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public Instant getExpiryTime() {
        return expiryTime;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    /**
     * The copy has id 0, as ResourceCondition's does.
     */
    @Override
    public ScheduleCondition duplicate() {
        return new ScheduleCondition(DEFAULT_SCHEDULE_CONDITION_ID, startTime, expiryTime, scheduleType);
    }

    @Override
    public String toString() {
        return "ScheduleCondition{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", expiryTime=" + expiryTime +
                ", scheduleType=" + scheduleType +
                '}';
    }
}

package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Media streaming encoded audio or video data.
 */

public class CapabilityMediaStreaming extends Capability {

    private static final String TAG = CapabilityMediaStreaming.class.getSimpleName();
    public static final CapabilityId ID = CapabilityId.MEDIA_STREAM;

    /**
     * Frame types are bit flags, so test a frame with (frameType & KEY) != 0 rather than by
     * equality; NONE has no bits set.
     */
    public final static class FrameTypes {
        /**
         * Frame type unspecified.
         */
        public final static int NONE = 0x0;
        /**
         * Bit flag indicating key frame.
         */
        public final static int KEY = 0x1;
    }

    /**
     * Wire ids are the ordinals, so constants must keep their order and new ones go only at the
     * end; for example, ACTIVE_CLIENTS_ARR is sent as 2.
     */
    public enum AttributeId implements Capability.AttributeId {

        /**
         * Media descriptor text.
         */
        DESCRIPTOR,
        /**
         * Array of Integers holding unique ID per media stream.
         */
        ID_ARR,
        /**
         * Array of Integers indicating active client count connected to the media stream.
         */
        ACTIVE_CLIENTS_ARR,
        /**
         * Array of Integers indicating maximum active client count set per media stream.
         */
        MAX_ACTIVE_CLIENTS_ARR,
        /**
         * Array of Integers indicating recording status of each stream.
         */
        REC_STATUS_ARR,
        /**
         * Array of Boolean indicating whether each stream supports recording.
         */
        REC_SUPPORTED_ARR,
        /**
         * Flag indicates whether a recording is in progress.
         */
        RECORDING_IN_PROGRESS,
        /**
         * Array of Integers indicating buffer size in bytes before data streaming starts.
         */
        CONTENT_SEND_BUFFER_SIZE_ARR,
        /**
         * Array of Integers indicating size of the buffer used for receiving content on the client.
         */
        CONTENT_RECEIVE_BUFFER_SIZE_ARR,
        ;

        public static AttributeId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityMediaStreaming.ID;
        }
    }

    /**
     * Same ordinal rule as AttributeId: STREAM_START is 0, RECORD_START is 2 and RECORD_CONFIG is
     * 4.
     */
    public enum CommandId implements Capability.CommandId {
        /**
         * Start a media stream.
         */
        STREAM_START,
        /**
         * Stop a media stream.
         */
        STREAM_STOP,
        /**
         * Start recording on a stream.
         */
        RECORD_START,
        /**
         * Stop recording on a stream.
         */
        RECORD_STOP,
        /**
         * Set recording configuration on a stream.
         */
        RECORD_CONFIG,
        ;

        public static CommandId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }
    }

    /**
     * Stream transport methods are specific to device.
     */
    public enum TransportType {
        /*
         * Reliable but higher latency.
         */
        TCP,
        /*
         * Unreliable but fastest.
         */
        UDP,
        /**
         * RTP over UDP transport.
         */
        RTP_UDP,
        ;

        /**
         * Numbered by ordinal like the other enums (TCP 0, UDP 1, RTP_UDP 2), so keep the order.
         */
        static TransportType getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }


    /**
     * Status of the stream.
     */
    public enum Status {
        UNKNOWN,
        OPENED,
        FAILED,
        CLOSED,
        TIMEOUT,
        /**
         * The maximum number of client connections has been reached.
         */
        MAX_CLIENT_REACHED,
        ;

        /**
         * Ordinal mapping: UNKNOWN is 0 and MAX_CLIENT_REACHED is 5.
         */
        static Status getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    /**
     * Media playback modes.
     */
    public enum MediaSessionType {
        /**
         * Media playback in buffered mode.
         */
        BUFFERED,
        /**
         * Media playback in live mode.
         */
        LIVE,
        ;

        static MediaSessionType getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    public enum RecordMode {
        /**
         * Recording is stopped manually.
         */
        MANUAL_STOP,
        /**
         * Recording is stopped automatically after the specified time duration.
         */
        TIME,
        /**
         * Recording is stopped automatically at the specified size.
         */
        SIZE,
        ;

        static RecordMode getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }


    /**
     * Callback event listener for the media stream.
     */
    public interface MediaStreamListener extends Listener {

        /**
         * Both events have empty defaults, so an implementer overrides only the ones it needs.
         */
        default void onStatusChanged(long streamHandle, int channelPort, Status status) {
        }

        default void onDataReceived(long streamHandle, int channelPort, long frameIndex,
                                    int frameType, long frameDuration, long framePtsUs, ByteBuffer data) {
        }
    }

    /**
     * Must run before any Gson is built from Command.GSON_BUILDER. GsonBuilder.create() takes only
     * the adapters registered so far, so a Gson made earlier would write RecordMode by name
     * instead of as its ordinal.
     */
    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(RecordMode.class, new RecordModeParser());
    }

    /**
     * RecordMode travels as its ordinal: MANUAL_STOP is 0, TIME is 1 and SIZE is 2.
     */
    private static final class RecordModeParser implements JsonSerializer<RecordMode>,
            JsonDeserializer<RecordMode> {
        @Override
        public RecordMode deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {
            // A non-numeric JSON value fails in getAsInt and is never matched against a constant
            // name.
            return RecordMode.getEnum(json.getAsInt());
        }

        @Override
        public JsonElement serialize(RecordMode src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getInt());
        }
    }

    protected CapabilityMediaStreaming(int id, Resource parent) {
        super(id, parent);
    }

    @Override
    public boolean supports(Capability.CommandId commandId) {
        // Rejects command ids that belong to other capabilities before the base check; null goes
        // on to the base check unchanged.
        return (null == commandId || commandId instanceof CommandId) && super.supports(commandId);
    }

    public static Capability getHandlingCapability(long streamHandle) {
        Resource resource = CocoClient.getInstance().getNativeHandler()
                .getHandlingResource(streamHandle);
        // Null when no resource handles this stream handle.
        return null != resource ? resource.getCapability(CapabilityId.MEDIA_STREAM) : null;
    }

    public static long getHandlingStreamId(long streamHandle) {
        return CocoClient.getInstance().getNativeHandler().getHandlingStreamId(streamHandle);
    }

    public static int getHandlingStreamSessionId(long streamHandle) {
        return CocoClient.getInstance().getNativeHandler().getHandlingStreamSessionId(streamHandle);
    }

    public static int[] getHandlingChannelPorts(long streamHandle) {
        return CocoClient.getInstance().getNativeHandler().getHandlingChannelPorts(streamHandle);
    }

    @Override
    protected Command<? extends Capability.CommandId> extendedCreateCommand(int commandId, JsonElement params) {
        // Built on each call, so it includes every adapter registered by init().
        Gson gson = Command.GSON_BUILDER.create();

        Command<CommandId> command;
        CommandId commandType = CommandId.getEnum(commandId);
        switch (commandType) {
            // Streams are opened and closed only through startStream and stopStream, so no command
            // object is built here; interceptCommand rejects the same two ids.
            case STREAM_START:
            case STREAM_STOP:
                command = null;
                break;
            case RECORD_START:
                command = gson.fromJson(params, StartRecording.class);
                break;
            case RECORD_STOP:
                command = gson.fromJson(params, StopRecording.class);
                break;
            case RECORD_CONFIG:
                command = gson.fromJson(params, ConfigRecording.class);
                break;
            // Reached only by constants that are not listed above.
            default:
                command = new Command<>(commandType);
                break;
        }
        return command;
    }

    /**
     * Suggests available channel ports.
     *
     * @param count number of ports.
     * @return array of suggested ports.
     */
    public int[] getAvailableChannelPorts(int count) {
        // Ports come from the parent of the owning resource, not from this capability.
        return getParent().getParent().getAvailableChannelPorts(count);
    }

    /**
     * <p>
     * Simplified version of {@link #startStream(long, int, String, int[], TransportType[], MediaSessionType, long, MediaStreamListener)}
     * that picks one free channel port per transport type.
     * </p>
     *
     * @return the channel ports used for the stream.
     */
    public int[] startStream(long streamId, int type, String desc, TransportType[] portTypes,
                             MediaSessionType sessionType, long timeoutMs, MediaStreamListener callback) {

        // Asks for one port per transport type, so ports[i] pairs with portTypes[i]; an empty
        // portTypes asks for zero ports.
        int[] ports = getParent().getParent().getAvailableChannelPorts(portTypes.length);
        if (null == ports) {
            throw new RuntimeException("cannot find free ports");
        }
        // Ports are fetched before the listener is checked, so a null callback is rejected only
        // after this lookup.
        Log.d(TAG, "freePorts: " + Arrays.toString(ports));
        startStream(streamId, type, desc, ports, portTypes, sessionType, timeoutMs, callback);
        // Returned so the caller can match the channelPort in listener events to its transport
        // type.
        return ports;
    }

    /**
     * <p>
     * Set up the device to listen on the specified ports for streaming media.
     * The client is supposed to pick free ports from {@link #getAvailableChannelPorts(int)}.
     * </p>
     * <p>
     * Multi-channel output will indicate the port in the listener functions.
     * </p>
     */
    public void startStream(long streamId, int type, String desc, int[] channelPorts,
                            TransportType[] portTypes, MediaSessionType sessionType, long timeoutMs,
                            MediaStreamListener callback) {

        // Throws before the native call, so a stream never starts without a listener.
        Objects.requireNonNull(callback);
        CocoClient.getInstance().getNativeHandler().startMediaStream(
            this, streamId, type, desc, channelPorts, portTypes, sessionType, timeoutMs, callback);
    }

    public int sendData(long streamHandle, int channelPort, long index, int frameType,
                        long duration, long playbackTimeUs, byte[] data, int dataOffset, int dataLen) {
        // The wrap shares the caller's array, with position dataOffset and limit dataOffset +
        // dataLen; for example, offset 4 and length 100 cover bytes 4 to 103. Out-of-range values
        // throw IndexOutOfBoundsException.
        return sendData(streamHandle, channelPort, index, frameType, duration, playbackTimeUs,
                ByteBuffer.wrap(data, dataOffset, dataLen));
    }

    /**
     * Sends a frame of data to the stream.
     */
    public synchronized int sendData(long streamHandle, int channelPort, long index, int frameType,
                                     long duration, long playbackTimeUs, ByteBuffer data) {

        // The method is synchronized on this capability, so frames sent from several threads reach
        // the native handler one call at a time.
        return CocoClient.getInstance().getNativeHandler().sendMediaStreamData(streamHandle,
                channelPort, index, frameType, duration, playbackTimeUs, data);
    }

    public void stopStream(long streamHandle) {
        CocoClient.getInstance().getNativeHandler().stopMediaStream(streamHandle);
    }

    @Override
    protected <T extends Capability.CommandId> void interceptCommand(Command<T> command) {
        // STREAM_START and STREAM_STOP need ports and a listener, which only startStream supplies,
        // so they cannot go through the generic command path.
        if (CommandId.STREAM_START == command.getCommandId() || CommandId.STREAM_STOP == command
                .getCommandId()) {
            throw new IllegalArgumentException("use individual functions instead of " +
                    "sendResourceCommand");
        } else {
            super.interceptCommand(command);
        }
    }

    /**
     * Routes each event to the listener registered for its channelPort; events for a port with no
     * listener are dropped.
     */
    public interface MediaStreamListenerMultiplexer extends MediaStreamListener {

        boolean hasCallbackHandlerAssigned(int channelPort);

        MediaStreamListener getCallbackHandler(int channelPort);

        /**
         * Should be synchronized.
         */
        void setChannelHandleCallback(int channelPort, MediaStreamListener callback);

        void removeChannelHandleCallback(int channelPort);

        default void onStatusChanged(long streamHandle, int channelPort, Status status) {
            MediaStreamListener callback = getCallbackHandler(channelPort);
            if (null != callback) {
                callback.onStatusChanged(streamHandle, channelPort, status);
            }
        }

        default void onDataReceived(long streamHandle, int channelPort, long frameIndex,
                                    int frameType, long frameDuration, long playbackTime, ByteBuffer data) {
            MediaStreamListener callback = getCallbackHandler(channelPort);
            if (null != callback) {
                callback.onDataReceived(streamHandle, channelPort, frameIndex, frameType,
                        frameDuration, playbackTime, data);
            }
        }
    }


    /**
     * Not to allocate memory in the critical code path, Java collection is pre allocated.
     */
    public abstract static class DefaultMediaStreamListenerMultiplexer implements
            MediaStreamListenerMultiplexer {

        /**
         * Capacity 10 rounds up to 16 buckets, so up to 12 ports fit before the default 0.75 load
         * factor forces a resize.
         */
        private final HashMap<Integer, MediaStreamListener> channelPortCallbackMap = new HashMap<>(
                10);

        @Override
        public synchronized boolean hasCallbackHandlerAssigned(int channelPort) {
            return channelPortCallbackMap.containsKey(channelPort);
        }

        @Override
        public synchronized void removeChannelHandleCallback(int channelPort) {
            channelPortCallbackMap.remove(channelPort);
        }

        @Override
        public synchronized MediaStreamListener getCallbackHandler(int channelPort) {
            return channelPortCallbackMap.get(channelPort);
        }

        @Override
        public synchronized void setChannelHandleCallback(int channelPort,
                                                          MediaStreamListener callback) {
            // A second call for the same port replaces the earlier listener.
            channelPortCallbackMap.put(channelPort, callback);
        }

    }

    /**
     * The constructor is private and extendedCreateCommand returns null for this id, so it never
     * becomes a command object.
     */
    public static class StartStreaming extends Command<CommandId> {
        private StartStreaming() {
            super(CommandId.STREAM_START);
        }
    }

    public static class StopStreaming extends Command<CommandId> {
        private StopStreaming() {
            super(CommandId.STREAM_STOP);
        }
    }

    /**
     * JSON keys are fixed by SerializedName, so Java field names can change without changing the
     * wire format.
     */
    public static class StartRecording extends Command<CommandId> {

        /**
         * Each stream id should have corresponding description at the same array position.
         */
        @SerializedName("streamIdArray")
        public int[] streamIds;
        @SerializedName("streamDescriptionArray")
        public String[] streamDescriptions;

        public StartRecording() {
            super(CommandId.RECORD_START);
        }
    }

    public static class StopRecording extends Command<CommandId> {

        @SerializedName("streamIdArray")
        public int[] streamIds;

        public StopRecording() {
            super(CommandId.RECORD_STOP);
        }
    }

    public static class ConfigRecording extends Command<CommandId> {

        /**
         * Written as an ordinal through RecordModeParser once init() has run.
         */
        @SerializedName("recordMode")
        public RecordMode recordMode;

        /**
         * The size of the recording.
         */
        @SerializedName("size")
        public int size;
        /**
         * The time duration of the recording in milliseconds.
         */
        @SerializedName("timeMs")
        public long duration;

        /**
         * Cool off time in milliseconds between recordings.
         */
        @SerializedName("recordCoolOffTimeMs")
        public long coolOffTime;

        public ConfigRecording() {
            super(CommandId.RECORD_CONFIG);
        }
    }

}

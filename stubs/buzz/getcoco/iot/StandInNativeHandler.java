/*
 * Keeps each started stream under a handle of 1000 plus a session count that starts at 1, so the
 * first stream gets handle 1001, until stopMediaStream removes it; the handle getters read that
 * record. Sent frames reach the same record's listener as a slice, so the caller's buffer position
 * does not move. Channel ports come from one shared counter starting at 5000, so a first request
 * for three ports yields 5000 to 5002.
 */
package buzz.getcoco.iot;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import buzz.getcoco.iot.CapabilityMediaStreaming.MediaSessionType;
import buzz.getcoco.iot.CapabilityMediaStreaming.MediaStreamListener;
import buzz.getcoco.iot.CapabilityMediaStreaming.Status;
import buzz.getcoco.iot.CapabilityMediaStreaming.TransportType;

/**
 * Stand-in for the native core that the library drives (the hub, its devices and its server),
 * which is not available here. It prints one line for each call it gets, answers every status
 * listener with SUCCESS, and loops stream frames back to the stream's own listener, as a device
 * that echoes what it receives.
 */
public class StandInNativeHandler implements NativeHandler {

    private static final class Stream {
        final CapabilityMediaStreaming capability;
        final long streamId;
        final int sessionId;
        final int[] channelPorts;
        final MediaStreamListener listener;

        Stream(CapabilityMediaStreaming capability, long streamId, int sessionId, int[] channelPorts, MediaStreamListener listener) {
            this.capability = capability;
            this.streamId = streamId;
            this.sessionId = sessionId;
            this.channelPorts = channelPorts;
            this.listener = listener;
        }
    }

    private final PrintStream out;
    private final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    private int nextPort = 5000;
    private int sessionCount = 0;

    public StandInNativeHandler(PrintStream out) {
        this.out = out;
    }

    @Override
    public Resource getHandlingResource(long streamHandle) {
        final Stream stream = streams.get(streamHandle);
        return null == stream ? null : stream.capability.getParent();
    }

    @Override
    public long getHandlingStreamId(long streamHandle) {
        return streams.get(streamHandle).streamId;
    }

    @Override
    public int getHandlingStreamSessionId(long streamHandle) {
        return streams.get(streamHandle).sessionId;
    }

    @Override
    public int[] getHandlingChannelPorts(long streamHandle) {
        return streams.get(streamHandle).channelPorts.clone();
    }

    @Override
    public synchronized void startMediaStream(CapabilityMediaStreaming capability, long streamId, int type, String desc,
                                              int[] channelPorts, TransportType[] portTypes, MediaSessionType sessionType,
                                              long timeoutMs, MediaStreamListener listener) {
        final int sessionId = ++sessionCount;
        final long streamHandle = 1000L + sessionId;
        streams.put(streamHandle, new Stream(capability, streamId, sessionId, channelPorts.clone(), listener));
        out.println("startMediaStream: handle " + streamHandle + ", stream " + streamId + " '" + desc + "', " + sessionType);

        for (final int port : channelPorts)
            listener.onStatusChanged(streamHandle, port, Status.OPENED);
    }

    @Override
    public int sendMediaStreamData(long streamHandle, int channelPort, long index, int frameType, long duration,
                                   long playbackTimeUs, ByteBuffer data) {
        final int length = data.remaining();
        out.println("sendMediaStreamData: handle " + streamHandle + ", port " + channelPort + ", frame " + index + ", " + length + " bytes");
        streams.get(streamHandle).listener.onDataReceived(streamHandle, channelPort, index, frameType, duration,
                playbackTimeUs, data.slice());
        return length;
    }

    @Override
    public void stopMediaStream(long streamHandle) {
        final Stream stream = streams.get(streamHandle);
        out.println("stopMediaStream: handle " + streamHandle);

        for (final int port : stream.channelPorts)
            stream.listener.onStatusChanged(streamHandle, port, Status.CLOSED);

        streams.remove(streamHandle);
    }

    @Override
    public void executeScene(Scene scene) {
        out.println("executeScene: " + scene.getId() + " '" + scene.getName() + "'");

        for (final ResourceAction resourceAction : scene)
            out.println("  action: " + resourceAction.toJson());
    }

    @Override
    public synchronized int[] getAvailableChannelPorts(Device device, int count) {
        final int[] ports = new int[count];

        for (int i = 0; i < count; i++)
            ports[i] = nextPort++;

        return ports;
    }

    @Override
    public void sendNetworkManagementCommand(Network network, Command<Network.CommandId> command,
                                             Network.NetworkManagementStatusListener listener) {
        out.println("sendNetworkManagementCommand: " + network.getId() + " " + command.getCommandId() + " " + command.toJsonObject());
        listener.onStatusChanged(Command.State.SUCCESS);
    }

    @Override
    public void sendResourceCommand(Capability capability, Command<? extends Capability.CommandId> command,
                                    Capability.CommandStatusListener listener) {
        out.println("sendResourceCommand: " + capability.getParent().getId() + " " + capability.getId() + " "
                + command.getCommandId() + " " + command.toJsonObject());
        listener.onStatusChanged(Command.State.SUCCESS);
    }
}

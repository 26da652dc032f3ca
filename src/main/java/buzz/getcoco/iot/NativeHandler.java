package buzz.getcoco.iot;

import java.nio.ByteBuffer;

import buzz.getcoco.iot.CapabilityMediaStreaming.MediaSessionType;
import buzz.getcoco.iot.CapabilityMediaStreaming.MediaStreamListener;
import buzz.getcoco.iot.CapabilityMediaStreaming.TransportType;

/**
 * The boundary to the native core: the hub, its devices and its server. The application hands an
 * implementation to {@link CocoClient#init(NativeHandler)}; every command, scene run and media
 * stream of the library goes through it.
 */
public interface NativeHandler {

    Resource getHandlingResource(long streamHandle);

    long getHandlingStreamId(long streamHandle);

    int getHandlingStreamSessionId(long streamHandle);

    int[] getHandlingChannelPorts(long streamHandle);

    void startMediaStream(CapabilityMediaStreaming capability, long streamId, int type, String desc, int[] channelPorts,
                          TransportType[] portTypes, MediaSessionType sessionType, long timeoutMs, MediaStreamListener listener);

    int sendMediaStreamData(long streamHandle, int channelPort, long index, int frameType, long duration,
                            long playbackTimeUs, ByteBuffer data);

    void stopMediaStream(long streamHandle);

    void executeScene(Scene scene);

    int[] getAvailableChannelPorts(Device device, int count);

    void sendNetworkManagementCommand(Network network, Command<Network.CommandId> command,
                                      Network.NetworkManagementStatusListener listener);

    void sendResourceCommand(Capability capability, Command<? extends Capability.CommandId> command,
                             Capability.CommandStatusListener listener);
}

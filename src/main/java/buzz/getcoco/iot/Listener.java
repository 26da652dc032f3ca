package buzz.getcoco.iot;

/**
 * Marker for every callback interface of the library.
 */
public interface Listener {
}

package buzz.getcoco.iot;

/**
 * Written by name in the network document.
 */
public enum ReceiverType {
    ALWAYS_ON, SLEEPY
}

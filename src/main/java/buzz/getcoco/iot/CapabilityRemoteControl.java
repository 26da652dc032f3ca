package buzz.getcoco.iot;

/**
 * An infrared remote that controls appliances of a category.
 */
public class CapabilityRemoteControl extends Capability {

    public static final CapabilityId ID = CapabilityId.REMOTE_CONTROL;

    /**
     * Category of the controlled appliance, written by name.
     */
    public enum Category {
        TV, SET_TOP_BOX, AIR_CONDITIONER
    }

    protected CapabilityRemoteControl(int id, Resource parent) {
        super(id, parent);
    }
}

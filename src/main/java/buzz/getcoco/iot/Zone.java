package buzz.getcoco.iot;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named group of resources in a network. Zone 0 is the default zone, holding every resource
 * that no other zone claims.
 */
public class Zone {
    private final int id;
    private String name;
    private transient Network parent;
    private final Set<Resource> resources = ConcurrentHashMap.newKeySet();

    protected Zone(int id, Network parent) {
        this.id = id;
        this.parent = parent;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Network getParent() {
        return parent;
    }

    public boolean containsResource(Resource resource) {
        return resources.contains(resource);
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalAddResource(Resource resource) {
        resources.add(resource);
    }

    protected void internalSetParent(Network parent) {
        this.parent = parent;
    }
}

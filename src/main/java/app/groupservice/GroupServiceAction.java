package app.groupservice;

/** Work waiting for the group service of a group type; it runs with the service's agent id. */
public interface GroupServiceAction {
    void execute(Object agentId);
}

package gcpu.frontend;

/**
 * Implemented by views redrawn from the facade, such as RegisterView.
 */
public interface Updatable {
    /**
     * This interface is used to synchronize the data views within the IDE with the simulation.
     * @param facade The {@literal GuiFacade} that controls and creates this object.
     */
    public void update(GuiFacade facade);
}

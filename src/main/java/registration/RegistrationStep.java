package registration;

/**
 * The setup wizard's steps, in the order they are taken.
 */
public enum RegistrationStep {
    SET_USAGE_STATS(1),
    SET_LOCATION_PERMISSION(2),
    SET_OVERLAY_DRAW_PERMISSION(3),
    SET_NOTIFICATIONS_ACCESS(4),
    SET_PERMISSIONS(5),
    SET_ACTIVATION(6),
    SET_EMAIL(7),
    SET_NEW_NAME(8),
    SET_EXISTING_NAME(9),
    REGISTER(10),
    SET_ADMIN(11),
    SET_LAUNCHER(12),
    SET_BROWSER(13);

    private final int stepId;

    RegistrationStep(int stepId) {
        this.stepId = stepId;
    }

    public int getStepId() {
        return stepId;
    }
}

package registration;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which wizard steps are done, kept in memory only: a new manager checks every step again.
 */
public class StepManager {
    public static boolean complete = false;
    private final Set<RegistrationStep> done = EnumSet.noneOf(RegistrationStep.class);

    /**
     * The first step not yet marked done, or null when all are.
     */
    public RegistrationStep getCurrentStep() {
        for (RegistrationStep step : RegistrationStep.values()) {
            if (!done.contains(step)) {
                return step;
            }
        }
        return null;
    }

    public RegistrationStep getStep(int stepId) {
        for (RegistrationStep step : RegistrationStep.values()) {
            if (step.getStepId() == stepId) {
                return step;
            }
        }
        return null;
    }

    public void markStep(RegistrationStep step, boolean isDone) {
        if (isDone) {
            done.add(step);
        } else {
            done.remove(step);
        }
    }
}

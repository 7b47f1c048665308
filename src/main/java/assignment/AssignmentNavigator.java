/*
 * Shows simple OK dialogs on the given activity: an error message, an assignment's title and
 * description, or a duration set into the assignment_time string. The OK buttons have no listener,
 * so they only close the dialog.
 */
package assignment;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.oblarix.protecthor.R;
import com.oblarix.protecthor.repository.model.Assignment;

/**
 * Shows assignments and errors in dialogs.
 */
public abstract class AssignmentNavigator {
    public static void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.dialog_ok, null).show();
    }

    public static void showAssignment(Assignment assignment, Activity activity) {
        new AlertDialog.Builder(activity).setTitle(assignment.getTitle()).setMessage(assignment.getDescription())
                .setPositiveButton(R.string.dialog_ok, null).show();
    }

    public static void showAssignmentTime(String duration, Activity activity) {
        // The duration fills the format argument of the string resource.
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.assignment_time, duration))
                .setPositiveButton(R.string.dialog_ok, null).show();
    }
}

package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oblarix.protecthor.R;
import com.oblarix.protecthor.repository.model.Assignment;

import java.util.List;

import assignment.AssignmentNavigator;

/**
 * Lists the assignments passed under "args_assignment_list_"; a tap shows that assignment.
 */
public class AssignmentListDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Assignment> assignments = requireArguments().getParcelableArrayList("args_assignment_list_");
        String[] titles = new String[assignments.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = assignments.get(i).getTitle();
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.assignment_button_title)
                .setItems(titles, (dialog, which) -> AssignmentNavigator.showAssignment(assignments.get(which), requireActivity()))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}

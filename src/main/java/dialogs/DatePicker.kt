package dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import kotlinx.datetime.LocalDate

/** Shows a date picker on [date] in [fragment]; the picked date comes back under [tag] as "date" (ISO text). */
fun showDatePicker(fragment: Fragment, tag: String, date: LocalDate) =
    DatePickerFragment().apply { arguments = bundleOf("date" to date.toString(), "tag" to tag) }
        .show(fragment.childFragmentManager, tag)

class DatePickerFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val date = LocalDate.parse(requireArguments().getString("date")!!)
        // The framework picker counts months from 0.
        return DatePickerDialog(requireContext(), { _, year, month, day ->
            parentFragmentManager.setFragmentResult(requireArguments().getString("tag")!!,
                bundleOf("date" to LocalDate(year, month + 1, day).toString()))
        }, date.year, date.monthNumber - 1, date.dayOfMonth)
    }
}

/*
 * Shows a note editor whose text can be preset through the arguments Bundle and is handed,
 * trimmed, to the host activity when the save action is chosen. When autocomplete is on, every
 * edit re-queries stored notes by substring. The results replace the list contents. Tapping a row
 * copies that note into the editor. The filtered list lives in one captured variable, which the
 * text watcher writes and the click listener reads.
 */
package ts.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ts.R
import ts.activities.CommonsInterface
import ts.activities.showKeyboard
import ts.adapters.NotesAdapter
import ts.databinding.FragmentNotesBinding
import ts.models.Environment
import ts.models.Note

class NotesFragment : BaseFragment<FragmentNotesBinding>(FragmentNotesBinding::class.java, R.layout.fragment_notes) {
    companion object {
        /**
         * The text is stored under "TEXT" even when null, and onViewCreated reads it back from
         * that key.
         */
        fun newInstance(text: String?): NotesFragment {
            return NotesFragment().apply {
                arguments = Bundle().apply {
                    putString("TEXT", text)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call the fragment would not receive onOptionsItemSelected, so the save
        // action would never reach the activity.
        setHasOptionsMenu(true)
        ((activity as? AppCompatActivity)?.supportActionBar)?.let {
            it.title = getString(R.string.label_notes)
        }

        // Rejects input containing combining marks, surrogates (e.g. emoji) or other symbols
        ui.notes.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            var index = start
            // Scans only the inserted range start until end, so text already in the field is not
            // checked again.
            while(index < end) {
                // Returning "" drops the whole inserted chunk, not just the offending character,
                // so pasting "ab" followed by an emoji inserts nothing.
                when(Character.getType(source[index])) {
                    Character.NON_SPACING_MARK.toInt(),
                    Character.SURROGATE.toInt(),
                    Character.OTHER_SYMBOL.toInt() -> return@InputFilter ""
                }
                index++
            }
            // A null result tells the framework to accept the source unchanged.
            null
        })
        // Bundle returns the "" default when the stored value is null. TextView.setText also runs
        // the filter above, so preset text containing a rejected character is dropped as a whole.
        ui.notes.setText(arguments?.getString("TEXT", ""))

        if(!Environment.useAutocomplete) {
            ui.list.visibility = View.GONE
        } else {
            // Declared var so that the click listener below always indexes the list currently
            // shown by the adapter.
            var selected = Note.all(Environment.autocompleteSize)
            val adapter = NotesAdapter(selected)
            ui.list.adapter = adapter

            ui.notes.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(editable: Editable) {
                    // Wraps the whole current text in %, so typing "ab" queries with "%ab%" and is
                    // limited to autocompleteSize results.
                    selected = Note.byTextLike("%${ui.notes.text}%", Environment.autocompleteSize)
                    adapter.updateData(selected)
                }

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            })
            ui.list.setOnItemClickListener { _, _, position, _ ->
                if (selected.isNotEmpty()) {
                    ui.notes.setText(selected[position].text)
                    // Moves the cursor to the end of the copied text so typing continues after it.
                    ui.notes.setSelection(ui.notes.text.toString().length)
                }
            }
        }

        ui.notes.requestFocus()
        activity?.run {
            showKeyboard(this, ui.notes)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_save -> {
                (activity as? CommonsInterface)?.onNotesCreated(ui.notes.text.toString().trim())
            }
        }
        // Save is not marked as consumed here; the superclass result is returned for every item.
        return super.onOptionsItemSelected(item)
    }
}

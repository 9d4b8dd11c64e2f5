/*
 * Gives typed access to the fragment_new_task layout: a root LinearLayout and nine views found by
 * id, including pickers for contract, customer, duration and task, a planned switch, notes and a
 * header row with its text. The inflate overloads create the hierarchy and delegate to bind, which
 * resolves the ids one after another and builds the binding only when all are present. A missing
 * id aborts with a NullPointerException carrying that id's resource name, so callers never receive
 * a partly filled binding.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;
import ts.widget.NotePicker;
import ts.widget.SwitchPicker;
import ts.widget.TextPicker;

public final class FragmentNewTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextPicker contract;

  @NonNull
  public final TextPicker customer;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final TextPicker duration;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final NotePicker notes;

  @NonNull
  public final SwitchPicker planned;

  @NonNull
  public final TextPicker task;

  /**
   * Only bind calls this, after every view has been located; arguments are stored as given.
   */
  private FragmentNewTaskBinding(@NonNull LinearLayout rootView, @NonNull TextPicker contract,
      @NonNull TextPicker customer, @NonNull AppCompatTextView date,
      @NonNull TextPicker duration, @NonNull LinearLayout header,
      @NonNull AppCompatTextView headerText, @NonNull NotePicker notes,
      @NonNull SwitchPicker planned, @NonNull TextPicker task) {
    this.rootView = rootView;
    this.contract = contract;
    this.customer = customer;
    this.date = date;
    this.duration = duration;
    this.header = header;
    this.headerText = headerText;
    this.notes = notes;
    this.planned = planned;
    this.task = task;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, so root is always the layout's top view, which
    // bind needs as its search root and cast target.
    View root = inflater.inflate(R.layout.fragment_new_task, parent, false);
    // A true flag with a null parent fails here on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The passed view must be the layout's root LinearLayout; an inner view fails the lookups or the
   * final cast.
   */
  @NonNull
  public static FragmentNewTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookup order decides which id is reported when several are absent: if both header and task
    // are missing, header is checked first and is the one named.
    missingId: {
      id = R.id.contract;
      TextPicker contract = ViewBindings.findChildViewById(rootView, id);
      if (contract == null) {
        break missingId;
      }

      id = R.id.customer;
      TextPicker customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.duration;
      TextPicker duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_text;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.notes;
      NotePicker notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.planned;
      SwitchPicker planned = ViewBindings.findChildViewById(rootView, id);
      if (planned == null) {
        break missingId;
      }

      id = R.id.task;
      TextPicker task = ViewBindings.findChildViewById(rootView, id);
      if (task == null) {
        break missingId;
      }

      // All nine lookups succeeded, so each field is non-null.
      return new FragmentNewTaskBinding((LinearLayout) rootView, contract, customer, date, duration,
          header, headerText, notes, planned, task);
    }
    // Resolves the id still held from the failed lookup into a readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

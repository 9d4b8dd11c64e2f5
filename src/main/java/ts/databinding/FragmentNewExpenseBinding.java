/*
 * Gives typed access to the fragment_new_expense layout: its root LinearLayout plus thirteen views
 * found by id, mostly TextPicker widgets alongside a SwitchPicker, a NotePicker, text, image and a
 * photo row. Either inflate overload builds the hierarchy and passes it to bind, or callers can
 * pass an already inflated view to bind directly. bind looks each id up in a fixed order and
 * constructs the binding only after every lookup succeeds, so no instance ever has a null field.
 * The first absent id stops binding with a NullPointerException naming that id.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;
import ts.widget.NotePicker;
import ts.widget.SwitchPicker;
import ts.widget.TextPicker;

public final class FragmentNewExpenseBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, kept private and returned by getRoot, which narrows the
   * ViewBinding return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextPicker amount;

  @NonNull
  public final SwitchPicker billToCustomer;

  @NonNull
  public final TextPicker contract;

  @NonNull
  public final TextPicker customer;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final TextPicker distance;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final NotePicker notes;

  @NonNull
  public final TextPicker paymentMethod;

  @NonNull
  public final AppCompatTextView photo;

  @NonNull
  public final LinearLayout rowPhoto;

  @NonNull
  public final TextPicker type;

  @NonNull
  public final TextPicker vehicle;

  /**
   * Private so that instances only come from bind, after every view has been found; the
   * constructor stores the references and checks nothing itself.
   */
  private FragmentNewExpenseBinding(@NonNull LinearLayout rootView, @NonNull TextPicker amount,
      @NonNull SwitchPicker billToCustomer, @NonNull TextPicker contract,
      @NonNull TextPicker customer, @NonNull AppCompatTextView date, @NonNull TextPicker distance,
      @NonNull AppCompatImageView image, @NonNull NotePicker notes,
      @NonNull TextPicker paymentMethod, @NonNull AppCompatTextView photo,
      @NonNull LinearLayout rowPhoto, @NonNull TextPicker type, @NonNull TextPicker vehicle) {
    this.rootView = rootView;
    this.amount = amount;
    this.billToCustomer = billToCustomer;
    this.contract = contract;
    this.customer = customer;
    this.date = date;
    this.distance = distance;
    this.image = image;
    this.notes = notes;
    this.paymentMethod = paymentMethod;
    this.photo = photo;
    this.rowPhoto = rowPhoto;
    this.type = type;
    this.vehicle = vehicle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater cannot build layout params for the root, so the root's own layout_
   * size attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static FragmentNewExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be built; attaching is kept false here and
    // done below, so the view handed to bind is the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.fragment_new_expense, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any hierarchy built from this layout, but the root must itself be a LinearLayout or
   * the cast in the return throws ClassCastException after all lookups pass.
   */
  @NonNull
  public static FragmentNewExpenseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A break skips the constructor and falls through to the error path with id still holding the
    // failed lookup: if amount is found but bill_to_customer is not, id equals
    // R.id.bill_to_customer when the block exits.
    missingId: {
      id = R.id.amount;
      TextPicker amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.bill_to_customer;
      SwitchPicker billToCustomer = ViewBindings.findChildViewById(rootView, id);
      if (billToCustomer == null) {
        break missingId;
      }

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

      id = R.id.distance;
      TextPicker distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.notes;
      NotePicker notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.payment_method;
      TextPicker paymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethod == null) {
        break missingId;
      }

      id = R.id.photo;
      AppCompatTextView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.row_photo;
      LinearLayout rowPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rowPhoto == null) {
        break missingId;
      }

      id = R.id.type;
      TextPicker type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.vehicle;
      TextPicker vehicle = ViewBindings.findChildViewById(rootView, id);
      if (vehicle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null.
      return new FragmentNewExpenseBinding((LinearLayout) rootView, amount, billToCustomer,
          contract, customer, date, distance, image, notes, paymentMethod, photo, rowPhoto, type,
          vehicle);
    }
    // getResourceName turns the numeric id into its full package:id/entry form, so the message
    // ends with, for example, id/bill_to_customer rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

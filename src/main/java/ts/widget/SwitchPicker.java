package ts.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ts.R;

/**
 * A row with a label (app:label) and a switch. Written in Java so that Kotlin can use both the
 * property {@code checked} and the method {@code setChecked(..)}.
 */
public class SwitchPicker extends LinearLayout {

  /** Receives the new state of the switch; a Kotlin lambda converts to it. */
  public interface OnCheckedChange {
    void onCheckedChanged(boolean checked);
  }

  private final TextView label;
  private final SwitchCompat toggle;

  public SwitchPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    label = new TextView(context);
    // Recycled as soon as the label is read.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchPicker);
    label.setText(a.getString(R.styleable.SwitchPicker_label));
    a.recycle();
    toggle = new SwitchCompat(context);
    // Width 0 with weight 1 gives the label all the room left, so the switch sits at the end.
    addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    addView(toggle);
  }

  public boolean getChecked() {
    return toggle.isChecked();
  }

  public void setChecked(boolean checked) {
    toggle.setChecked(checked);
  }

  public void setOnCheckedChange(OnCheckedChange listener) {
    // Replaces any earlier listener. It also fires on setChecked when the state changes, and a
    // null listener throws on the first change.
    toggle.setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(checked));
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    toggle.setEnabled(enabled);
  }
}

package ts.activities;

import ts.utils.PickerType;

/**
 * Java on purpose: implementers may override onItemPicked with either PickerType or PickerType?.
 */
public interface OnItemPickedListener {
    /**
     * The boxed Long reaches Kotlin as a platform type, so Long? works too.
     */
    void onItemPicked(PickerType type, Long itemId);
}

package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.internal.MaterialCheckable;

// Forwards check changes to the chip's internal listener, then to its user listener.
public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Both chip listener fields are read on every change, so replacing either takes effect at
        // once. A null one is simply skipped.
        Chip chip = this.chip;
        MaterialCheckable.OnCheckedChangeListener internalListener = chip.f;
        if (internalListener != null) {
            // Runs before the user listener, keeping the same order on every change.
            internalListener.a();
        }
        CompoundButton.OnCheckedChangeListener listener = chip.e;
        if (listener != null) {
            listener.onCheckedChanged(button, isChecked);
        }
    }
}

// Stand-in for the colour chooser library's ColorChooserFragment (not served by a registry).
// A dialog with a few colours: a tap previews the colour on the host (onColorSelection), OK reports the
// fragment's tag as the chosen colour type, Cancel or back reports CANCELLED (onFragmentDone).
package org.polaric.md_colorfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ColorChooserFragment extends DialogFragment {

    public interface ColorFragmentCallback {
        void onColorSelection(int color);
        void onFragmentDone(String colorType);
    }

    public static final String CANCELLED = "cancelled";
    private static final int[] COLORS = { 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800 };

    private int selected;
    private final View[] swatches = new View[COLORS.length];

    public ColorChooserFragment preselect(int color) {
        selected = color;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        row.setPadding(size / 2, size / 2, size / 2, 0);
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            swatches[i] = new View(requireContext());
            swatches[i].setOnClickListener(v -> {
                selected = color;
                mark();
                callback().onColorSelection(color);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatches[i], params);
        }
        mark();
        return new AlertDialog.Builder(requireContext())
                .setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback().onFragmentDone(getTag()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback().onFragmentDone(CANCELLED))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback().onFragmentDone(CANCELLED);
    }

    private void mark() {
        for (int i = 0; i < COLORS.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(COLORS[i]);
            if (COLORS[i] == selected) shape.setStroke(6, Color.BLACK);
            swatches[i].setBackground(shape);
        }
    }

    private ColorFragmentCallback callback() {
        return (ColorFragmentCallback) requireActivity();
    }
}

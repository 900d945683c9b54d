// Stand-in for the colour picker library: a titled dialog with a grid of colour swatches.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ColorPicker {
    private final Activity activity;
    private OnFastChooseColorListener listener;
    private int columns = 5;
    private boolean round;
    private String title;
    private ArrayList<String> colors;
    private int defaultColor;
    private MaterialDialog dialog;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public interface OnFastChooseColorListener {
        void onCancel();

        void setOnFastChooseColorListener(int position, int color);
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setDefaultColorButton(int defaultColor) {
        this.defaultColor = defaultColor;
        return this;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        // Unlike the library, which falls back to its own default palette, this stub has no
        // fallback: setColors must be called before show, or colors is null here.
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            if (color == defaultColor)
                swatch.setStroke(margin / 2, Color.GRAY);
            View view = new View(activity);
            view.setBackground(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.setOnFastChooseColorListener(position, color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(grid, false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}

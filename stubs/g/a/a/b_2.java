// Stand-in for the colour picker library: a titled dialog with a grid of colour swatches.
package g.a.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class b_2 {
    private final Activity activity;
    private b_3 listener;
    private int columns = 5;
    private boolean round;
    private String title;
    private ArrayList<String> colors;
    private int defaultColor;
    private MaterialDialog dialog;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public interface b_3 {
        void a();

        void a(int position, int color);
    }

    public b_2 a(b_3 listener) {
        this.listener = listener;
        return this;
    }

    public b_2 b(int columns) {
        this.columns = columns;
        return this;
    }

    public b_2 a(boolean round) {
        this.round = round;
        return this;
    }

    public b_2 a(String title) {
        this.title = title;
        return this;
    }

    public b_2 a(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public b_2 a(int defaultColor) {
        this.defaultColor = defaultColor;
        return this;
    }

    public void a() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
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
                    listener.a(position, color);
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
                        listener.a();
                    }
                })
                .show();
    }
}

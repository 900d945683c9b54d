/*
 * Inflates the home screen layout and, on every view creation, builds an intro overlay that points
 * the user at the floating action button. The overlay text tells the user that the button creates
 * an app drawer button on the home screen.
 */
package com.ixvono.pixelADI;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvono.pixelADI.util.PrefKeys;

import guide.intro.view.shape.FocusAlignment;
import guide.intro.view.shape.FocusShape;
import guide.intro.view.shape.FocusSize;
import guide.intro.view.widget.IntroView;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Spotlights the fab in a circle after a 300 ms delay, with fade animation, and a touch
        // dismisses it; its usage id is the fabClickedOnceKey preference key.
        new IntroView.Builder(getActivity()).enableDotAnimation(false)
                .setFocusAlignment(FocusAlignment.CENTER).setFocusSize(FocusSize.MINIMUM)
                .setDelayMillis(300).enableFadeAnimation(true).enableIcon(true).dismissOnTouch(true)
                .setInfoText("Click this to create an app drawer button on home screen")
                .setShape(FocusShape.CIRCLE)
                .setTarget(view.findViewById(R.id.fab))
                .setUsageId(PrefKeys.fabClickedOnceKey).show();
        return view;
    }
}

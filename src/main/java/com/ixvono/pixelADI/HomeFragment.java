package com.ixvono.pixelADI;

import a.a.a.c.f_2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvono.pixelADI.util.PrefKeys;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Attaches the hint text to the fab view with the builder options shown.
        // PrefKeys.fabClickedOnceKey is passed as the builder's key.
        new a.a.a.f.a_2.a_3(getActivity()).b(false)
                .a(a.a.a.c.c_2.CENTER).a(a.a.a.c.b_2.MINIMUM)
                .a(300).a(true).d(true).c(true)
                .a("Click this to create an app drawer button on home screen")
                .a(f_2.CIRCLE)
                .a(view.findViewById(R.id.fab))
                .b(PrefKeys.fabClickedOnceKey).b();
        return view;
    }
}

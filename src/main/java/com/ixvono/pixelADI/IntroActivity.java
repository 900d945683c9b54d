/*
 * Shows the tutorial's start screen and, when its start button is pressed, hands over to the
 * Onboarder pages.
 */
package com.ixvono.pixelADI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The tutorial's start screen; its button opens the Onboarder pages.
 */
public class IntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this, Onboarder.class));
                // Finishing drops the intro from the back stack, so Back from the Onboarder pages
                // does not come back here.
                finish();
            }
        });
    }
}

/*
 * Shows the welcome layout and waits for Start, which launches the main screen.
 */
package com.galtario.suaraburungprenjak.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galtario.suaraburungprenjak.R;

/**
 * Welcome screen opened by the splash. Start opens MainActivity and closes this screen.
 */
public class About extends AppCompatActivity {

    public TextView txt_app_name;
    public Button btn_start;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        txt_app_name = findViewById(R.id.txt_app_name);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(v -> {
            startActivity(new Intent(About.this, MainActivity.class));
            // Closing this screen right after the launch means Back from MainActivity does not
            // come back here.
            finish();
        });
    }
}

package com.rentazo.movilidad.NameInsertionActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.rentazo.movilidad.R;

/** Shows the scanned QR text beside a field where a name is inserted. */
public class NameInsertionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_insertion);
        ((TextView) findViewById(R.id.qr)).setText(getIntent().getStringExtra("qr"));
    }
}

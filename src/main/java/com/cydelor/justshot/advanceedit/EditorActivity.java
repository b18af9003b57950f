package com.cydelor.justshot.advanceedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.cydelor.justshot.base.BaseActivity;

import java.io.InputStream;

import sweetsnap.lite.snapchat.R;

public class EditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(bitmap);
        } catch (Exception e) {
            finish();
        }
    }
}

package com.cydelor.justshot.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.cydelor.justshot.base.BaseActivity;

import sweetsnap.lite.snapchat.R;

/**
 * Share screen for a saved file: "share_file_path" is the file, the data uri the same file, and
 * "key_from_activity" the opening screen ("fx" hands a clip, the others a picture).
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Uri uri = getIntent().getData();
        boolean video = "fx".equals(getIntent().getStringExtra("key_from_activity"));
        if (!video && uri != null) {
            ((ImageView) findViewById(R.id.iv_share_preview)).setImageURI(uri);
        }
        findViewById(R.id.iv_share_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(video ? "video/*" : "image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            if (uri != null && send.resolveActivity(getPackageManager()) != null) {
                startActivity(send);
            }
        });
    }
}

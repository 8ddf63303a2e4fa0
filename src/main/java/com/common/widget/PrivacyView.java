/*
 * Builds the privacy link in code as white, underlined text. A tap looks up privacy_url in the
 * config at that moment and opens it in a viewer.
 */
package com.common.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.TextView;

import app.kids.R;

import com.common.tools.ImagePool;

/** The privacy policy link: underlined text that opens the config's "privacy_url". */
public class PrivacyView extends TextView {
    public PrivacyView(Context context) {
        super(context);
        setText(R.string.privacy_policy);
        setTextColor(0xFFFFFFFF);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setOnClickListener(v -> {
            // Read on each tap, so the config file is parsed again for every click.
            Object url = ImagePool.getConfig(context, "privacy_url");
            // Without the key the tap does nothing, and a link no app can open is only logged.
            if (url != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

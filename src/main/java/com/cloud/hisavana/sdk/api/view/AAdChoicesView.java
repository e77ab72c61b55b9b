/*
 * An ImageView subclass with no behaviour of its own: each of its three constructors forwards to
 * the matching ImageView constructor, so it can be created in code or inflated from XML.
 */
package com.cloud.hisavana.sdk.api.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AAdChoicesView extends ImageView {
    public AAdChoicesView(Context context) {
        super(context);
    }

    public AAdChoicesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AAdChoicesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

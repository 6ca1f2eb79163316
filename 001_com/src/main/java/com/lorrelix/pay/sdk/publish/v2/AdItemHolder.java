/*
 * Holds the four views of one ad cell, each looked up by resource name through Res; a name that
 * does not resolve leaves its field null.
 */
package com.lorrelix.pay.sdk.publish.v2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;

class AdItemHolder {
    LinearLayout container;
    ImageView icon;
    TextView button;
    TextView title;

    AdItemHolder(View view, Res res) {
        // The cell's root view must be a LinearLayout, or this cast throws ClassCastException.
        container = (LinearLayout) view;
        icon = (ImageView) findViewByResName(res, Rm.id.img_btn);
        button = (TextView) findViewByResName(res, Rm.id.btn_get_code);
        title = (TextView) findViewByResName(res, Rm.id.textView);
    }

    private View findViewByResName(Res res, String resName) {
        int id = res.getId(resName);
        if (id <= 0) {
            return null;
        }
        return container.findViewById(id);
    }
}

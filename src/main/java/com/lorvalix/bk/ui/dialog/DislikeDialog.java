/*
 * In the constructor, adds one clickable row to ll_words for each filter word, in list order. An
 * empty list gives a dialog with no rows. A tap hands that row's word to the listener and closes
 * the dialog.
 */
package com.lorvalix.bk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.lorvalix.bk.R;

import java.util.List;

/**
 * Lists an ad's filter words; tapping one calls the listener with it and dismisses.
 */
public class DislikeDialog extends Dialog {

    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context, R.style.MyMiddleDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dislike);
        LinearLayout llWords = findViewById(R.id.ll_words);
        // Converts 12 dp to pixels for the row's top and bottom padding; at density 3.0 that is 36
        // px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // word is final, so each click handler captures its own FilterWord rather than the last
        // one in the loop.
        for (final FilterWord word : words) {
            TextView tv = new TextView(context);
            tv.setText(word.getName());
            // A size without a unit is taken as sp, so it follows the user's font scale.
            tv.setTextSize(15);
            tv.setTextColor(0xFF333333);
            tv.setPadding(0, padding, 0, padding);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDislikeItemClick != null) {
                        // The dialog closes after the tap whether or not a listener is set.
                        onDislikeItemClick.onItemClick(word);
                    }
                    dismiss();
                }
            });
            llWords.addView(tv);
        }
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}

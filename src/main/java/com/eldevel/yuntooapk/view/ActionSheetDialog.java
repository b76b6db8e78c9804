/*
 * Builds its whole view tree in code inside builder(): a padded vertical root holding a white list
 * for the items and a separate white cancel row. The root sits in a title-less dialog whose window
 * is at the bottom at full width. builder() must run before any other method, since it creates the
 * dialog and the item list they use. Each addSheetItem appends one row whose click handler
 * dismisses the dialog and then calls that row's listener.
 */
package com.eldevel.yuntooapk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.utils.UiUtils;

/**
 * A sheet at the bottom of the screen: the items added with addSheetItem, then "取消". Use:
 * new ActionSheetDialog(context).builder().addSheetItem(..).show(). A click on an item dismisses
 * the sheet and tells the item's listener its index (0 for the first item).
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    /**
     * Holds only the added items, so its child count is the next item's index.
     */
    private LinearLayout itemLayout;

    public enum SheetItemColor {
        /**
         * ARGB color, passed straight to setTextColor.
         */
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // The same 10dp spacing pads the root and separates the cancel row from the items.
        int padding = UiUtils.dp2px(10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemLayout);

        TextView cancel = createItem("取消", Color.BLACK);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = padding;
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener hears of it.
                dialog.dismiss();
            }
        });
        root.addView(cancel, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets what is behind the dialog show through the root's
        // padding, in place of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView, so the window spans the screen width and is as tall as its
        // rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Read before the item is added, so the first item gets 0, the second 1, and so on; the
        // cancel row is outside itemLayout and never shifts these.
        final int index = itemLayout.getChildCount();
        TextView item = createItem(text, color.color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the listener call, so the sheet is already closing when
                // the listener runs; with a null listener the click only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(index);
                }
            }
        });
        itemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createItem(String text, int color) {
        int padding = UiUtils.dp2px(15);
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color);
        // The size is in sp, the TextView default unit; each row is the text plus 15dp above and
        // below.
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, padding, 0, padding);
        return item;
    }
}

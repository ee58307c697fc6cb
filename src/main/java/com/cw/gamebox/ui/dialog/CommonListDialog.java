/*
 * Shows a centered, fixed-size dialog that lists strings. Tapping a row reports the new position
 * together with the previously recorded selection, then closes the dialog. The constructor builds
 * everything in order: layout, window size, list lookup, then the adapter.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.StringListAdapter;

public class CommonListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;
    private String[] items;
    private ListView listView;
    private int height;
    private int width;
    private OnItemSelectedListener listener;
    private int selectedIndex;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex,int lastSelectedIndex);
    }

    /**
     * width and height go straight into the window's layout params, so they are pixel sizes or the
     * MATCH_PARENT and WRAP_CONTENT constants. They are stored before setupWindow reads them.
     */
    public CommonListDialog(Context context, String[] items, int width, int height) {
        super(context, R.style.DialogNoAnim);
        this.context = context;
        this.items = items;
        this.height = height;
        this.width = width;

        setContentView(R.layout.dialog_list_bg);

        setupWindow();
        findViews();
        setupAdapter();
    }

    public void setOnSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog never updates this itself: the caller sets it so onItemSelected can report the
     * old index, and it defaults to 0.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private void findViews() {
        listView = (ListView) this.findViewById(R.id.listview_dialog_common_bg);
    }

    private void setupAdapter() {
        StringListAdapter adapter = new StringListAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // For example, with selectedIndex 2 and a tap on row 0, the listener gets (0, 2). A
        // listener must be set before any tap.
        listener.onItemSelected(position,selectedIndex);
        this.dismiss();
    }

}

/*
 * Shows a list of string choices at the bottom of the screen inside a dialog fragment. newInstance
 * copies the choices into the fragment's arguments. onCreateView builds a vertical layout holding
 * a RecyclerView of rows and a separate cancel row. onStart then stretches the window across the
 * bottom with a transparent background. The selection listener is held in a field rather than in
 * the arguments.
 */
package com.code.youpos.ui.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.code.youpos.ui.view.BaseDialogFragment;
import com.code.youpos.ui.view.listener.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices at the bottom of the screen (e.g. "相机拍照" / "从手机相册中选择") with a cancel
 * row. Tapping a choice closes the dialog and gives the choice's text to the listener.
 */
public class BottomRecyclerDialog extends BaseDialogFragment {

    private static final String ARG_ITEMS = "items";

    /**
     * When this is null, a tapped row only dismisses the dialog.
     */
    private ItemSelectListener<Object> onItemSelectListener;

    public static BottomRecyclerDialog newInstance(List<String> items) {
        BottomRecyclerDialog dialog = new BottomRecyclerDialog();
        Bundle args = new Bundle();
        // A null list becomes an empty one, so passing null gives zero rows and only the cancel
        // row. Copying into a new ArrayList keeps later changes to the caller's list out of the
        // dialog.
        args.putStringArrayList(ARG_ITEMS, items == null ? new ArrayList<>() : new ArrayList<>(items));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnItemSelectListener(ItemSelectListener<Object> listener) {
        onItemSelectListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Falls back to an empty list when the fragment has no arguments, that is, when it was not
        // made through newInstance.
        final List<String> items = getArguments() == null ? new ArrayList<>()
                : getArguments().getStringArrayList(ARG_ITEMS);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F0F0F0"));

        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setBackgroundColor(Color.parseColor("#FFFFFF"));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = newRow();
                // Each row is 52dp high and the list wraps its content, so n choices make the list
                // n × 52dp tall. For example, two choices give 104dp.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final String item = items.get(position);
                ((TextView) holder.itemView).setText(item);
                // The dialog is dismissed before the listener hears the choice, so the listener
                // runs while the dialog is already closing. It receives the row's String.
                holder.itemView.setOnClickListener(v -> {
                    dismiss();
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelected(item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = newRow();
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        // The 8dp gap lets the root's grey background show between the list and the cancel row.
        cancelParams.topMargin = dp(8);
        root.addView(cancel, cancelParams);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // With a transparent window background, only the root's own grey and white colours are
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView newRow() {
        TextView row = new TextView(requireContext());
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#222222"));
        row.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return row;
    }

    /**
     * Converts dp to pixels with the display density, rounding to the nearest pixel. For example,
     * 52dp at density 2.75 gives 143.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * Shows the photo slots of an upload form. setImages copies the screen's list, and
 * onBindViewHolder handles each entry by its img. An empty img becomes the camera icon, and its
 * click reports onAdd. A filled img is decoded from Base64 and gets a visible delete mark that
 * reports onDelete. Both callbacks receive the same entry instance the screen's list holds.
 */
package com.code.youpos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.bean.IntoNetImage;
import com.code.youpos.util.Base64Image;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of photos to upload. An entry with an empty img is the "add a photo" slot: tapping it goes
 * to onAdd. A photo shows a delete mark that goes to onDelete. The screens own the list and hand
 * it over again after each change.
 */
public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.Holder> {

    public interface PicOperateListener {
        void onAdd(IntoNetImage image);

        void onDelete(IntoNetImage image);
    }

    private final List<IntoNetImage> images = new ArrayList<>();
    private PicOperateListener listener;

    public void setOnPicOprateListener(PicOperateListener listener) {
        this.listener = listener;
    }

    /** Shows a copy of the given list. */
    public void setImages(List<IntoNetImage> list) {
        // Because the list is copied, edits to the caller's list show only after the next
        // setImages; a null list throws at addAll.
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final IntoNetImage image = images.get(position);
        String data = image.getImg();
        // Null and empty img both mark the add slot.
        if (data == null || data.isEmpty()) {
            holder.image.setImageResource(android.R.drawable.ic_menu_camera);
            // Hides a delete mark that a recycled photo row may still show.
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdd(image);
                    }
                }
            });
        } else {
            // The image is decoded again on every bind, so scrolling back to a photo decodes it
            // once more.
            holder.image.setImageBitmap(Base64Image.base64ToBitmap(data));
            // A recycled holder may have been an add slot; without this, tapping this photo would
            // still report onAdd.
            holder.image.setOnClickListener(null);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(image);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            delete = itemView.findViewById(R.id.iv_delete_image);
        }
    }
}

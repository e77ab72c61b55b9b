/*
 * RecyclerView adapter that shows one image per URL string in data. Each row inflates
 * item_ad_ps_gplink and passes the URL and both of the row's image views to ImageLoader.loadImage.
 * Row count follows data.size(), so the list must be non-null.
 */
package com.cloud.hisavana.sdk.common.ps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;

import java.util.List;

/**
 * @desc gplink 素材图片展示的 recycler adapter
 */
public class GpLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor keeps the caller's list reference, so later changes to it show only after
     * the usual RecyclerView notify calls.
     */
    public List<String> data;
    private LayoutInflater inflater;

    public GpLinkAdapter(Context context, List<String> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GpLinkViewHolder(inflater.inflate(R.layout.item_ad_ps_gplink, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageLoader.loadImage(data.get(position),
                ((GpLinkViewHolder) holder).imageView, ((GpLinkViewHolder) holder).imageViewHori);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up both image views by id once per created row, so binding a recycled row does no
     * further view lookups.
     */
    class GpLinkViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView imageViewHori;

        public GpLinkViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageViewHori = itemView.findViewById(R.id.imageView_hori);
        }
    }
}

/*
 * Adapter for recommended apps. Each row shows the icon, name, star text and size from a
 * PsLinkListDTO, and a tap hands the row's deep link and app name to the listener set through
 * setOnItemClickListener. The row layout depends on the total item count: 2 items use the compact
 * layout, 3 use the normal layout with wrap-content width, and any other count uses the normal
 * layout unchanged.
 */
package com.cloud.hisavana.sdk.common.ps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.widget.TranCircleImageView;
import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;

import java.util.List;

/**
 * @desc pslink 素材展示的 recycler adapter
 */
public class PsLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<AdPsResponseBody.PsLinkListDTO> items;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener is called, and taps before then are ignored. The
     * field is read at tap time, so a listener set after binding still receives clicks.
     */
    private OnItemClickListener listener;

    public PsLinkAdapter(Context context, List<AdPsResponseBody.PsLinkListDTO> data) {
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout choice uses the list size, not viewType, so every row in one adapter gets the
        // same layout.
        if (items != null) {
            if (items.size() == 2) {
                return new PsLinkViewHolder(inflater.inflate(R.layout.item_ad_ps_pslink_less, parent, false));
            } else if (items.size() == 3) {
                View itemView = inflater.inflate(R.layout.item_ad_ps_pslink, parent, false);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (layoutParams != null) {
                    // Width is switched to wrap content so that each of the three items sizes to
                    // its content inside its grid column.
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                return new PsLinkViewHolder(itemView);
            }
        }
        return new PsLinkViewHolder(inflater.inflate(R.layout.item_ad_ps_pslink, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageLoader.loadImage(items.get(position).getIcon(), ((PsLinkViewHolder) holder).icon, null);
        // The name and link are captured as effectively final locals for the click listener. Each
        // bind installs a new listener, so a recycled row always reports the item it currently
        // shows.
        String appName = items.get(position).getAppName();
        (((PsLinkViewHolder) holder).appName).setText(appName);
        (((PsLinkViewHolder) holder).star).setText(items.get(position).getStar());
        (((PsLinkViewHolder) holder).size).setText(String.valueOf(items.get(position).getSize()));
        String dplink = items.get(position).getDpLink();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(dplink, appName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onViewItemClickListener) {
        listener = onViewItemClickListener;
    }

    class PsLinkViewHolder extends RecyclerView.ViewHolder {
        public TranCircleImageView icon;
        public TextView appName;
        public TextView star;
        public TextView size;

        public PsLinkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.tv_appName);
            star = itemView.findViewById(R.id.star);
            size = itemView.findViewById(R.id.tv_size);
        }
    }


    /**
     * Receives the tapped item's deep link and app name; the activity uses them to track the click
     * and open the link.
     */
    public interface OnItemClickListener {
        void onItemClick(String dpLink, String appName);
    }
}

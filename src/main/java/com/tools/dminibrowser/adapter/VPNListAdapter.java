/*
 * Shows VPN nodes in a RecyclerView, with an extra first row for picking the fastest server. The
 * constructor copies the caller's list and puts a node flagged as random at its front.
 * onCreateViewHolder and onBindViewHolder hand off to createNodeViewHolder and bindNode. Tapping a
 * row passes that row's node to the selection listener and then redraws every row, so each row's
 * icons are read again from its node.
 */
package com.tools.dminibrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tools.dminibrowser.R;
import com.tools.dminibrowser.model.VPNNode;

import java.util.ArrayList;
import java.util.List;

public class VPNListAdapter extends RecyclerView.Adapter<VPNListAdapter.VPNNodeViewHolder> {

    private Context context;
    private List<VPNNode> nodes;
    private VPNNodeSelectListener selectListener;

    public VPNListAdapter(Context context, List<VPNNode> dataList, VPNNodeSelectListener selectListener) {
        this.context = context;
        // The copy lets the fastest entry be inserted without touching the caller's list, and
        // dataList must not be null. Rows are shifted by one against dataList, so dataList index 2
        // is shown at position 3.
        this.nodes = new ArrayList<>();
        nodes.addAll(dataList);
        // First entry stands for "select fastest server"
        VPNNode fastestNode = new VPNNode();
        fastestNode.setRandom(true);
        nodes.add(0, fastestNode);
        this.selectListener = selectListener;
    }

    public VPNNodeViewHolder createNodeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new VPNNodeViewHolder(layoutInflater.inflate(R.layout.vpn_node_item, parent, false));
    }

    public void bindNode(VPNNodeViewHolder holder, int position) {
        VPNNode vpnNode = nodes.get(position);

        // The random entry shows a fixed icon and label and no signal icon. Clearing the drawable
        // matters because a recycled holder may still show an earlier row's signal or check icon.
        if (vpnNode.isRandom()) {
            holder.ivCountryCode.setImageResource(R.drawable.icon_vpn_select_fastest_tint);
            holder.tvRegionName.setText(R.string.select_fastest_server);
            holder.ivSignal.setImageDrawable(null);
        } else {
            // Unknown codes fall back to the US icon. A switch on a String calls hashCode, so a
            // null country code would throw here.
            switch (vpnNode.getCountryCode()) {
                case "US":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_us);
                    break;
                case "UK":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_uk);
                    break;
                case "JP":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_japan);
                    break;
                case "CA":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_canda);
                    break;
                case "NL":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_netherland);
                    break;
                case "SG":
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_singapore);
                    break;
                default:
                    holder.ivCountryCode.setImageResource(R.mipmap.icon_vpn_us);
                    break;
            }

            holder.tvRegionName.setText(vpnNode.getRegionName());

            // The signal icon is always set first and replaced by the check mark only for the
            // selected node, so a recycled row that is no longer selected goes back to the signal
            // icon.
            holder.ivSignal.setImageResource(R.drawable.icon_vpn_signal_tint);
            if(vpnNode.isSelected()){
                holder.ivSignal.setImageResource(R.drawable.ic_check);
            }
        }

        // The click handler captures this row's node, not its position. The whole list is redrawn
        // after the callback so that any selection change the listener makes shows on every row.
        // With no listener, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onNodeSelected(vpnNode);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * For the first row, the node passed in is the random fastest-server entry, which has no
     * country code or region.
     */
    public interface VPNNodeSelectListener {
        void onNodeSelected(VPNNode vpnNode);
    }

    @Override
    public VPNListAdapter.VPNNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNodeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VPNNodeViewHolder holder, int position) {
        bindNode(holder, position);
    }

    @Override
    public int getItemCount() {
        // This count includes the fastest entry, so it is one more than the size of the list
        // passed to the constructor.
        return nodes.size();
    }

    /**
     * ButterKnife fills these three views from the row layout when the holder is constructed.
     */
    public static class VPNNodeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_country_code)
        ImageView ivCountryCode;
        @BindView(R.id.tv_region_name)
        TextView tvRegionName;
        @BindView(R.id.iv_signal)
        ImageView ivSignal;

        public VPNNodeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

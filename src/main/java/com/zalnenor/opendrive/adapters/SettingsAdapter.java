/*
 * Shows a list of settings in a RecyclerView, where each SettingsItem's type picks its layout and
 * holder: 0 title, 1 info, 2 standard, 3 version. Holders bind their views through ButterKnife
 * when built, and bindData fills them from the item. Only standard rows react to clicks, passing
 * the item's constant to the SettingsCommunicator.
 */
package com.zalnenor.opendrive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.SettingsItem;
import com.zalnenor.opendrive.util.SettingsCommunicator;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<SettingsItem> mItems;
    SettingsCommunicator mCommunicator;

    public SettingsAdapter(List<SettingsItem> items, SettingsCommunicator communicator) {
        mItems = items;
        mCommunicator = communicator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which is the item's own type.
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_title, parent, false);

                return new TitleViewHolder(itemView);
            }
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_info, parent, false);

                return new InfoViewHolder(itemView);
            }
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_standard, parent, false);

                return new StandardViewHolder(itemView);
            }
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_version, parent, false);

                return new VersionViewHolder(itemView);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same type switch as creation, so each holder is cast to the class
        // onCreateViewHolder made for that type; types outside 0 to 3 are left unbound.
        switch (getItemViewType(position)) {
            // Title rows need only the shared title binding, so the base class is enough.
            case 0: {
                ((ParentViewHolder) holder).bindData(mItems.get(position));

                break;
            }
            case 1: {
                ((InfoViewHolder) holder).bindData(mItems.get(position));

                break;
            }
            case 2: {
                ((StandardViewHolder) holder).bindData(mItems.get(position));

                break;
            }
            case 3: {
                ((VersionViewHolder) holder).bindData(mItems.get(position));

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type alone decides layout, holder and binding, so it must be one of 0 to 3.
        return mItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class TitleViewHolder extends ParentViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    class VersionViewHolder extends ParentViewHolder {
        VersionViewHolder(View itemView) {
            super(itemView);
        }
    }

    abstract static class ParentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.settings_title)
        TextView mTitle;
        /**
         * Kept from the last bindData so a click acts on the item the recycled holder currently
         * shows.
         */
        SettingsItem mSettingsItem;

        public ParentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(SettingsItem item) {
            mSettingsItem = item;
            mTitle.setText(item.getTitle());
        }
    }

    class InfoViewHolder extends ParentViewHolder {
        @BindView(R.id.settings_description)
        TextView mDescription;
        @BindView(R.id.root)
        RelativeLayout mRoot;

        InfoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SettingsItem item) {
            super.bindData(item);
            mDescription.setText(item.getDescription());
        }
    }

    /**
     * An inner class so clicks can reach the adapter's mCommunicator. Its own mTitle hides the
     * base one; both are bound to settings_title, so the base sets the text and this one the
     * color.
     */
    class StandardViewHolder extends ParentViewHolder {
        @BindView(R.id.root)
        RelativeLayout mRoot;
        @BindView(R.id.settings_title)
        TextView mTitle;
        @BindView(R.id.settings_description)
        TextView mDescription;

        StandardViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SettingsItem item) {
            super.bindData(item);
            // Both branches set the title color and description visibility because holders are
            // reused; a row bound after delete_offline_files would otherwise keep the ruddy title.
            // getConstant must not be null here.
            if (item.getConstant().equals("delete_offline_files")) {
                mTitle.setTextColor(mTitle.getResources().getColor(R.color.ruddy));
                mDescription.setText(item.getDescription());
                mDescription.setVisibility(View.VISIBLE);
            } else {
                mTitle.setTextColor(mTitle.getResources().getColor(R.color.accent));
                mDescription.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.root)
        void clickRoot() {
            // Uses the item stored by bindData; tapping the delete row, for example, sends
            // "delete_offline_files".
            mCommunicator.onSettingsClick(mSettingsItem.getConstant());
        }
    }
}

package com.zalnenor.opendrive.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.OnOptionClickListener;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.List;

/**
 * Rows of the list it is given (the caller's own list, which it fills): icon or thumbnail, name,
 * size and date, and an options menu.
 */
public class FileSystemAdapter extends RecyclerView.Adapter<FileSystemAdapter.ViewHolder> {

    public interface FileItemClickListener {
        void onFileItemClick(FileSystemItem fileSystemItem);

        void onFolderItemClick(FileSystemItem fileSystemItem);
    }

    private List<FileSystemItem> mItems;
    private RequestManager mGlide;
    private FileItemClickListener mClickListener;
    private OnOptionClickListener mOptionClickListener;

    public FileSystemAdapter(List<FileSystemItem> items, RequestManager glide, FileItemClickListener clickListener,
                             OnOptionClickListener optionClickListener) {
        mItems = items;
        mGlide = glide;
        mClickListener = clickListener;
        mOptionClickListener = optionClickListener;
    }

    /**
     * Offset 0 is a fresh first page and replaces the rows; any other offset is a later page and is
     * appended.
     */
    public void addNewItems(int offset, List<FileSystemItem> items) {
        if (offset == 0) {
            mItems.clear();
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filesystem, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileSystemItem item = mItems.get(position);
        holder.name.setText(item.getText());
        String date = Helper.getHumanReadableDate(holder.itemView.getContext(), item.getDateModified());
        if (item.isFolder()) {
            holder.details.setText(date);
            mGlide.clear(holder.icon);
            holder.icon.setImageResource(R.drawable.ic_folder);
        } else {
            holder.details.setText(Helper.getHumanReadableFileSize(holder.itemView.getContext(), item.getByteSize()) + " · " + date);
            int icon = FileTypeUtil.getInstance().getThumbnailResourceId(item.getExtension());
            if (FileProvider.TYPE_IMAGE.equals(FileProvider.getFileType(item.getText()))) {
                mGlide.load(getThumbnailUrl(item)).placeholder(icon).error(icon).centerCrop().into(holder.icon);
            } else {
                mGlide.clear(holder.icon);
                holder.icon.setImageResource(icon);
            }
        }
        holder.itemView.setOnClickListener(v -> {
            if (item.isFolder()) {
                mClickListener.onFolderItemClick(item);
            } else {
                mClickListener.onFileItemClick(item);
            }
        });
        holder.options.setOnClickListener(v -> showOptions(v, item));
    }

    private void showOptions(View anchor, final FileSystemItem item) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.getMenu().add(Menu.NONE, 1, 1, R.string.rename);
        popupMenu.getMenu().add(Menu.NONE, 2, 2, R.string.share);
        if (!item.isFolder()) {
            popupMenu.getMenu().add(Menu.NONE, 3, 3, R.string.download);
        }
        popupMenu.getMenu().add(Menu.NONE, 4, 4, R.string.trash);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            mOptionClickListener.onOptionClick(item, menuItem.getItemId());
            return true;
        });
        popupMenu.show();
    }

    private String getThumbnailUrl(FileSystemItem item) {
        return new Uri.Builder()
                .scheme(Helper.getApiProtocol())
                .encodedAuthority(Helper.getApiUrlAuthority())
                .appendPath("api")
                .appendPath("v1")
                .appendPath("file")
                .appendPath("thumb.json")
                .appendPath(item.getId())
                .appendQueryParameter("session_id", App.get().entryData().getLoginResponse().getSessionID())
                .build()
                .toString();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView details;
        ImageView options;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.filesystem_item_icon);
            name = itemView.findViewById(R.id.filesystem_item_name);
            details = itemView.findViewById(R.id.filesystem_item_details);
            options = itemView.findViewById(R.id.filesystem_item_options);
        }
    }
}

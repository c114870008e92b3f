/*
 * Binds a list of ItemAdd entries to RecyclerView rows showing a name without its extension, a
 * scaled size, a formatted date and either a thumbnail or a loading bar. Taps on the share button
 * and on the thumbnail are passed by position to two listeners set from outside. Two list
 * references start as the same object: itemAdds is the full list and mFilteredList is what is
 * shown, so add changes both until setList swaps in another list. getRealPosition maps a shown row
 * back to the full list.
 */
package com.qualanex.aifileviewer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ItemAdd> itemAdds;
    private List<ItemAdd> mFilteredList;

    private Context context;
    private Listener listener;
    private ShareListener shareListener;
    private Activity activity ;

    interface Listener {
        void onClick(int position);
    }

    interface ShareListener {
        void onClick(int position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    FileAdapter(Context context, List<ItemAdd> items) {

        this.context = context;
        itemAdds = items;
        mFilteredList = items;
        activity = new Activity();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(context)
                .inflate(R.layout.row_ai_fragment, parent, false);
        return new FileHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        FileHolder fileHolder = (FileHolder) holder;
        fileHolder.fileSize.setText(getHumanReadableSize(mFilteredList.get(position).getFileSize()));
        fileHolder.fileName.setText(getSuitableName(mFilteredList.get(position).getFileName()));
        fileHolder.fileDate.setText(ReferenceClass.getInstance(context).convertDateString(mFilteredList.get(position).getFileDate()));

        // The loading bar is hidden only once a bitmap is present; a recycled holder of a row
        // without one shows the bar again and no icon.
        if (mFilteredList.get(position).getBit() != null) {
            fileHolder.bar.setVisibility(View.GONE);
            fileHolder.thumbnail.setImageBitmap(mFilteredList.get(position).getBit());
        } else {
            fileHolder.bar.setVisibility(View.VISIBLE);
            fileHolder.thumbnail.setImageBitmap(null);
        }


        // The lambdas capture position at bind time, so they stay correct only while rows are
        // rebound after list changes, which the add methods trigger with notifyItemRangeChanged.
        fileHolder.shareButton.setOnClickListener(view -> {
            if (shareListener != null) {
                shareListener.onClick(position);

            }
        });


        fileHolder.thumbnail.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(position);

            }
        });
    }

    /**
     * Only the shown list is replaced; itemAdds keeps the original for getRealPosition, and since
     * nothing is notified here the caller must refresh the view.
     */
    public void setList(List<ItemAdd> list) {

        mFilteredList = list;

    }



    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Looks up the row views once per holder so binding only sets values.
     */
    private static class FileHolder extends RecyclerView.ViewHolder {
        TextView fileDate;
        TextView fileName;
        TextView fileSize;
        ImageView thumbnail;
        ImageButton shareButton;
        ProgressBar bar;

        FileHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.app_name);
            fileSize = itemView.findViewById(R.id.apk_size);
            thumbnail = itemView.findViewById(R.id.app_icon);
            fileDate = itemView.findViewById(R.id.modify_date);
            shareButton = itemView.findViewById(R.id.share_button);
            bar = itemView.findViewById(R.id.loadbar);

        }
    }

    public void add(int pos, ItemAdd item) {
        mFilteredList.add(item);
        notifyItemInserted(pos);
        notifyItemRangeChanged(pos, mFilteredList.size());

    }
    /**
     * Rebinding every row after the insert refreshes the position each click lambda captured.
     */
    public void add(ItemAdd item) {
        mFilteredList.add(item);
        notifyItemInserted(mFilteredList.size() - 1);
        notifyItemRangeChanged(0, mFilteredList.size());

    }

    /**
     * ItemAdd does not override equals, so indexOf looks for the same object, and a shown item
     * absent from the full list gives -1. Example: with full [a, b, c] and shown [c], position 0
     * maps to 2.
     */
    public long getRealPosition(int pos) {
        return itemAdds != null ? itemAdds.indexOf(mFilteredList.get(pos)) : pos;
    }

    /**
     * Steps up at 1024, 1024² and 1024³ bytes and passes a double to the matching format: 2048
     * passes 2.0 to app_size_kib.
     */
    private String getHumanReadableSize(long size) {
        String sizeText;
        if (size < 1024) {
            sizeText = String.format(context.getString(R.string.app_size_b), size * 1.0);
        } else if (size < Math.pow(1024, 2)) {
            sizeText = String.format(context.getString(R.string.app_size_kib), (double) size / 1024);
        } else if (size < Math.pow(1024, 3)) {
            sizeText = String.format(context.getString(R.string.app_size_mib), size / Math.pow(1024, 2));
        } else {
            sizeText = String.format(context.getString(R.string.app_size_gib), size / Math.pow(1024, 3));
        }

        return sizeText;
    }

    private String getSuitableName(String s) {

        // The name must contain a dot, otherwise lastIndexOf gives -1 and substring throws. The
        // extension from the last dot is cut: "logo.ai" gives "logo" and "a.b.ai" gives "a.b".
        return s.substring(0, s.lastIndexOf("."));
    }
}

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

/**
 * RecyclerView adapter over ItemAdd rows. itemAdds is the full list and mFilteredList the one
 * displayed. Both start as the same list object.
 */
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

    FileAdapter(Context c, List<ItemAdd> item) {

        context = c;
        itemAdds = item;
        // Both fields hold the same reference, so add() also grows itemAdds until setList swaps in
        // a different list.
        mFilteredList = item;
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
        fileHolder.apkSizeText.setText(getHumanReadableSize(mFilteredList.get(position).getFileSize()));
        fileHolder.appName.setText(getSuitableName(mFilteredList.get(position).getFileName()));
        fileHolder.datete.setText(ReferenceClass.getRefer(context).convertDateString(mFilteredList.get(position).getFileDate()));

        // The loading bar is hidden only once a bitmap is present; a recycled holder of a row
        // without one shows the bar again and no icon.
        if (mFilteredList.get(position).getBit() != null) {
            ((FileHolder) holder).bar.setVisibility(View.GONE);
            fileHolder.appIcon.setImageBitmap(mFilteredList.get(position).getBit());
        } else {
            fileHolder.bar.setVisibility(View.VISIBLE);
            fileHolder.appIcon.setImageBitmap(null);
        }


        // The listeners capture the position at bind time and report that index into
        // mFilteredList.
        fileHolder.sherBut.setOnClickListener(view -> {
            if (shareListener != null) {
                shareListener.onClick(position);

            }
        });


        fileHolder.appIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(position);

            }
        });
    }

    /**
     * This does not notify observers, so the caller must trigger a notify call before the view
     * changes.
     */
    public void setList(List<ItemAdd> list) {

        mFilteredList = list;

    }



    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    private static class FileHolder extends RecyclerView.ViewHolder {
        TextView datete;
        TextView appName;
        TextView apkSizeText;
        ImageView appIcon;
        ImageButton sherBut;
        ProgressBar bar;

        FileHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            apkSizeText = itemView.findViewById(R.id.apk_size);
            appIcon = itemView.findViewById(R.id.app_icon);
            datete = itemView.findViewById(R.id.modify_date);
            sherBut = itemView.findViewById(R.id.share_button);
            bar = itemView.findViewById(R.id.loadbar);

        }
    }

    public void add(int pos, ItemAdd item) {
        mFilteredList.add(item);
        notifyItemInserted(pos);
        notifyItemRangeChanged(pos, mFilteredList.size());

    }
    public void add(ItemAdd item) {
        mFilteredList.add(item);
        notifyItemInserted(mFilteredList.size() - 1);
        notifyItemRangeChanged(0, mFilteredList.size());

    }

    /**
     * Maps a displayed position to its index in the full list. indexOf compares with equals and
     * returns -1 when the item is absent.
     */
    public long getRealPosition(int pos) {
        return itemAdds != null ? itemAdds.indexOf(mFilteredList.get(pos)) : pos;
    }

    private String getHumanReadableSize(long apkSize) {
        String appSize;
        if (apkSize < 1024) {
            appSize = String.format(context.getString(R.string.app_size_b), apkSize * 1.0);
        } else if (apkSize < Math.pow(1024, 2)) {
            appSize = String.format(context.getString(R.string.app_size_kib), (double) apkSize / 1024);
        } else if (apkSize < Math.pow(1024, 3)) {
            appSize = String.format(context.getString(R.string.app_size_mib), apkSize / Math.pow(1024, 2));
        } else {
            appSize = String.format(context.getString(R.string.app_size_gib), apkSize / Math.pow(1024, 3));
        }

        return appSize;
    }

    private String getSuitableName(String s) {

        // The name must contain a dot, otherwise lastIndexOf gives -1 and substring throws. The
        // extension from the last dot is cut: "logo.ai" gives "logo" and "a.b.ai" gives "a.b".
        return s.substring(0, s.lastIndexOf("."));
    }
}

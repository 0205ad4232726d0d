/*
 * Shows saved clipboard texts as a list and turns each row's copy and delete taps into listener
 * calls that carry the text or the row position. The adapter reads the caller's list directly, so
 * on delete the caller removes the item itself and then notifies the adapter. Two static helpers
 * percent-encode an entry for the comma-joined setting and decode it again.
 */
package io.flutter.plugins;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.htyun.yunsj.R;

import java.util.List;

/**
 * The rows of the clipboard dialog: each saved text with a copy and a delete action.
 * It shows the caller's own list, which the caller changes before notifyDataSetChanged().
 */
public class ClipboardAdapter extends RecyclerView.Adapter<ClipboardAdapter.ViewHolder> {

    public interface CopyOnListener {
        void onCopy(String content);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private final List<String> mData;
    private CopyOnListener mCopyOnListener;
    private OnDeleteListener mOnDeleteListener;

    public ClipboardAdapter(List<String> data) {
        mData = data;
    }

    /** An entry as the comma-joined "clipboard" setting keeps it: its own '%' and ',' percent-encoded, so it reads back whole. */
    public static String clipboardEntry(String text) {
        // '%' is replaced first so that the "%2C" written for a comma is not escaped a second
        // time: "a,b%" becomes "a%2Cb%25".
        return text.replace("%", "%25").replace(",", "%2C");
    }

    /** The text of an entry read back from the "clipboard" setting. */
    public static String clipboardText(String entry) {
        // Decodes in the reverse order, "%2C" before "%25". The entry "a%252C", which is the text
        // "a%2C", comes back as "a%2C" and not as "a,".
        return entry.replace("%2C", ",").replace("%25", "%");
    }

    public void setCopyOnListener(CopyOnListener listener) {
        mCopyOnListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clipboard, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Listeners are set once per holder and look up the position at tap time, because a
        // recycled or shifted row no longer sits at the position it was created for. NO_POSITION,
        // seen while a change is pending, is ignored.
        holder.tvCopy.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mCopyOnListener != null) {
                mCopyOnListener.onCopy(mData.get(position));
            }
        });
        holder.tvDelete.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mOnDeleteListener != null) {
                // Passes only the position. The caller must remove that item from its own list and
                // notify, or the row stays.
                mOnDeleteListener.onDelete(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvContent.setText(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvContent;
        final TextView tvCopy;
        final TextView tvDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvCopy = itemView.findViewById(R.id.tvCopy);
            tvDelete = itemView.findViewById(R.id.tvDelete);
        }
    }
}

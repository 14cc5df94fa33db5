package app.pridevex.vpncore.netguard.view.swipe;

import android.view.View;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

// Base of the drag lists' adapters, on the draglistview library's DragItemAdapter.
public abstract class SwipeBaseAdapter<T, VH extends SwipeBaseAdapter.SwipeViewHolder> extends DragItemAdapter<T, VH> {
    protected List<T> itemList = new ArrayList<>();

    public abstract long getStableId(int position);

    @Override
    public long getUniqueItemId(int position) {
        return getStableId(position);
    }

    public void setItems(List<T> items) {
        itemList = items;
        setItemList(items);
    }

    public List<T> getItems() {
        return getItemList();
    }

    public void clearItems() {
        setItems(new ArrayList<>());
    }

    // the library's binding: the row's id and its place while it is dragged
    public void bindSwipeHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    public abstract static class SwipeViewHolder extends DragItemAdapter.ViewHolder {

        public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
        }

        @Override
        public void onItemClicked(View view) {
            onItemClick(view);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return onItemLongClick(view);
        }

        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }
    }
}

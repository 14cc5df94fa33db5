package app.pridevex.vpncore.netguard.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

// A list whose rows are dragged into another order, on the draglistview library's DragListView.
public class DragListView extends com.woxthebox.draglistview.DragListView {

    public abstract static class DragMoveListener extends DragListListenerAdapter {
    }

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

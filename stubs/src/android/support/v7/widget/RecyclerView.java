package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (served only as an AAR that needs its own R and the 28.x
 * support classes, which clash with support-v4 19.1.0). A scrolling row or column (after the
 * LinearLayoutManager's orientation) of the adapter's item views: one holder per position, created once and
 * bound again on notifyDataSetChanged.
 */
public class RecyclerView extends FrameLayout {
	private LayoutManager layout;
	private Adapter<?> adapter;
	private LinearLayout list;
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		this.layout = layout;
		build();
	}

	public void setAdapter(Adapter<?> adapter) {
		if (this.adapter != null) {
			this.adapter.owner = null;
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.owner = this;
		}
		build();
	}

	private void build() {
		removeAllViews();
		holders.clear();
		list = null;
		if (layout == null || adapter == null) {
			return;
		}
		// Any layout manager but a horizontal LinearLayoutManager gives a column here; the real
		// RecyclerView lets the layout manager lay the items out.
		boolean horizontal = layout instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL;
		FrameLayout scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
		list = new LinearLayout(getContext());
		list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroller.addView(list);
		addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bind();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void bind() {
		if (list == null) {
			return;
		}
		Adapter a = adapter;
		int count = a.getItemCount();
		while (holders.size() > count) {
			list.removeViewAt(holders.size() - 1);
			holders.remove(holders.size() - 1);
		}
		while (holders.size() < count) {
			// Each position keeps its own holder, all attached, made with view type 0; the real
			// RecyclerView makes holders only for visible items, recycles them and asks
			// getItemViewType.
			ViewHolder holder = a.onCreateViewHolder(list, 0);
			holders.add(holder);
			list.addView(holder.itemView);
		}
		for (int i = 0; i < count; i++) {
			a.onBindViewHolder(holders.get(i), i);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView owner;

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public final void notifyDataSetChanged() {
			if (owner != null) {
				owner.bind();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}
}

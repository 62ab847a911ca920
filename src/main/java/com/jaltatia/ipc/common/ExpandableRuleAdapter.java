/*
 * No row list is stored: each position is worked out by walking the groups from the first,
 * counting one row per group plus its children when it is not collapsed. The header, when set,
 * takes position 0 and shifts every other row down by one. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all go through getGroupChildPosition. A change to a group's children or
 * collapsed flag therefore changes the mapping at once, but the RecyclerView redraws only when the
 * subclass notifies it.
 */
package com.jaltatia.ipc.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each a group row followed by its child rows unless it is collapsed, after an
 * optional header row. Flat adapter positions map to {group, child} with getGroupChildPosition.
 */
public abstract class ExpandableRuleAdapter<G extends ExpandableRuleAdapter.ExpandableGroup,
        GVH extends ExpandableRuleAdapter.GroupViewHolderBase, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types for groups and children; the header is told apart by position before these are
     * compared.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    protected List<G> groupItems = new ArrayList<>();
    private HolderAdapter header;

    public abstract int getGroupCount();

    public abstract G getGroup(int groupIndex);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(GVH holder, G group, boolean isExpanded);

    public abstract void onBindChildViewHolder(CVH holder, G group, int childIndex);

    /**
     * A header row at position 0; null removes it.
     */
    public void setHeader(HolderAdapter header) {
        this.header = header;
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    /**
     * The group's own row plus its children, or just that row when collapsed: a group of 3
     * children gives 4 rows expanded and 1 collapsed.
     */
    private int rowCount(G group) {
        return 1 + (group.isCollapsed() ? 0 : group.getChildCount());
    }

    @Override
    public int getItemCount() {
        int count = headerCount();
        for (int i = 0; i < getGroupCount(); i++) {
            count += rowCount(getGroup(i));
        }
        return count;
    }

    /**
     * {group index, child index} of a flat position; the child index is -1 on a group row. The
     * header row gives {-1, -1}.
     */
    public int[] getGroupChildPosition(int flatPosition) {
        // Example with a header and groups A (2 children), B (collapsed, 3 children) and C (1
        // child): header 0, A 1, A's children 2 and 3, B 4, C 5, C's child 6. For flat 5, position
        // starts at 4, A's 3 rows leave 1, B's 1 row leaves 0, and C gives {2, -1}. Flat 3 gives
        // {0, 1}.
        int position = flatPosition - headerCount();
        if (position < 0) {
            return new int[]{-1, -1};
        }
        for (int i = 0; i < getGroupCount(); i++) {
            int rows = rowCount(getGroup(i));
            if (position < rows) {
                return new int[]{i, position - 1};
            }
            position -= rows;
        }
        // A position past the last row.
        return new int[]{-1, -1};
    }

    /**
     * The flat position of the group's own row.
     */
    public int getGroupAdapterPosition(int groupIndex) {
        // Sums the rows of the groups before it; in the example above, group 2 (C) sits at 1 + 3 +
        // 1 = 5.
        int position = headerCount();
        for (int i = 0; i < groupIndex; i++) {
            position += rowCount(getGroup(i));
        }
        return position;
    }

    public int indexOfGroup(G group) {
        for (int i = 0; i < getGroupCount(); i++) {
            // Compares by identity, not equals, so an equal but distinct group object gives -1.
            if (getGroup(i) == group) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return HolderAdapter.TYPE_HEADER;
        }
        // A child index of -1 marks a group row.
        return getGroupChildPosition(position)[1] == -1 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HolderAdapter.TYPE_HEADER) {
            return header.createHolder(parent);
        }
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount()) {
            header.bindHolder(holder);
            return;
        }
        int[] path = getGroupChildPosition(position);
        G group = getGroup(path[0]);
        if (path[1] == -1) {
            // isExpanded is passed as the inverse of the group's collapsed flag.
            onBindGroupViewHolder((GVH) holder, group, !group.isCollapsed());
        } else {
            onBindChildViewHolder((CVH) holder, group, path[1]);
        }
    }

    public interface ExpandableGroup {
        int getChildCount();

        boolean isCollapsed();
    }

    public static class GroupViewHolderBase extends RecyclerView.ViewHolder {
        public GroupViewHolderBase(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Checks how ExpandableRuleAdapter maps flat list positions to groups and children. The test
 * adapter serves fixed groups and returns no real view holders, since only position arithmetic is
 * exercised. A header takes position 0, each group takes one row, and only non-collapsed groups
 * add rows for their children. getGroupChildPosition returns the group index and the child index,
 * with -1 for a group row.
 */
package com.jaltatia.ipc.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ExpandableRuleAdapterTest {

    /**
     * A group with a fixed child count and collapsed flag.
     */
    static class Group implements ExpandableRuleAdapter.ExpandableGroup {
        final int children;
        final boolean collapsed;

        Group(int children, boolean collapsed) {
            this.children = children;
            this.collapsed = collapsed;
        }

        @Override
        public int getChildCount() {
            return children;
        }

        @Override
        public boolean isCollapsed() {
            return collapsed;
        }
    }

    /**
     * Its view-holder factories return null and its bind methods do nothing; no views are created
     * in this test.
     */
    static class Adapter extends ExpandableRuleAdapter<Group, ExpandableRuleAdapter.GroupViewHolderBase, RecyclerView.ViewHolder> {
        final List<Group> groups;

        Adapter(Group... groups) {
            this.groups = Arrays.asList(groups);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public Group getGroup(int groupIndex) {
            return groups.get(groupIndex);
        }

        @Override
        public GroupViewHolderBase onCreateGroupViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindGroupViewHolder(GroupViewHolderBase holder, Group group, boolean isExpanded) {
        }

        @Override
        public void onBindChildViewHolder(RecyclerView.ViewHolder holder, Group group, int childIndex) {
        }
    }

    @Test
    public void flatPositionsFollowTheHeaderTheGroupRowsAndTheOpenGroupsChildren() {
        // header, group 0, its 2 children, collapsed group 1, group 2, its child
        Adapter adapter = new Adapter(new Group(2, false), new Group(3, true), new Group(1, false));
        // The header shifts every group and child row down by one.
        adapter.setHeader(new HolderAdapter() {
            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup container) {
                return null;
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder holder) {
            }
        });

        // 1 header + 3 group rows + 2 children of group 0 + 1 child of group 2 = 7; the 3 children
        // of the collapsed group 1 add nothing.
        assertEquals(7, adapter.getItemCount());
        assertArrayEquals(new int[]{0, -1}, adapter.getGroupChildPosition(1));
        assertArrayEquals(new int[]{0, 1}, adapter.getGroupChildPosition(3));
        // Position 4 is the collapsed group 1's own row.
        assertArrayEquals(new int[]{1, -1}, adapter.getGroupChildPosition(4));
        assertArrayEquals(new int[]{2, 0}, adapter.getGroupChildPosition(6));
        // Group 2's row follows header 0, group 0 at 1, its children at 2 and 3, and group 1 at 4.
        assertEquals(5, adapter.getGroupAdapterPosition(2));
    }
}

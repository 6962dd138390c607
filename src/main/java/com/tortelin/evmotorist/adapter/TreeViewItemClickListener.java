package com.tortelin.evmotorist.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.tortelin.evmotorist.model.ModelElement;

import java.util.ArrayList;

/**
 * Expands or collapses the tapped node of a TreeViewAdapter: expanding inserts the node's children
 * from the full data right after it, collapsing removes every deeper row below it.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    private TreeViewAdapter treeViewAdapter;

    public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
        this.treeViewAdapter = treeViewAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModelElement element = (ModelElement) treeViewAdapter.getItem(position);
        if (!element.isHasChildren()) {
            return;
        }
        ArrayList<ModelElement> elements = treeViewAdapter.getElements();
        if (element.isExpanded()) {
            element.setExpanded(false);
            // Deeper rows right below form this node's subtree. Removal stops at the first row of
            // the same or a lower level, such as a sibling.
            while (position + 1 < elements.size() && elements.get(position + 1).getLevel() > element.getLevel()) {
                elements.remove(position + 1);
            }
        } else {
            element.setExpanded(true);
            int insertAt = position + 1;
            // Only direct children are inserted, in data order. Grandchildren appear once their
            // own parent is expanded.
            for (ModelElement child : treeViewAdapter.getElementsData()) {
                if (child.getParentId() == element.getId()) {
                    // Children come in collapsed, whatever state they were left in.
                    child.setExpanded(false);
                    elements.add(insertAt++, child);
                }
            }
        }
        // elements was changed in place, so the list must be told to redraw.
        treeViewAdapter.notifyDataSetChanged();
    }
}

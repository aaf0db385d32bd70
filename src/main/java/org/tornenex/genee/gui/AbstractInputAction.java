/*
 * Turns the generic action into one whose result is a tree node and places that result in the
 * navigator tree. Results are inserted under the nearest folder above the node that was active
 * when the action ran, or under the navigator root. When that node is a project result, every
 * project result in the new subtree is linked back to it as its parent result. A parentless folder
 * result is added directly; anything else is first wrapped in a new folder named after the
 * operation.
 */
package org.tornenex.genee.gui;

import java.util.Map;

import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;

public abstract class AbstractInputAction extends AbstractGenericInputAction<MutableTreeNode> {
    public AbstractInputAction(String name) {
        super(name);
    }

    /**
     * Walks up the parents until it reaches a folder; a null node, or one with no folder above it,
     * falls back to the navigator root.
     */
    public static MutableTreeNode getFolderNode(MutableTreeNode node) {
        while (!(node instanceof GENEEFolderNode) && node != null) {
            node = (MutableTreeNode) node.getParent();
        }
        return node instanceof GENEEFolderNode ? node : Application.getNavigator().getRoot();
    }

    @Override
    protected void succeeded(Map<String, Object> map, MutableTreeNode activeNode, MutableTreeNode resultNode) {
        if (resultNode != null) {
            MutableTreeNode insertNode = getFolderNode(activeNode);

            if (activeNode instanceof ProjectGENEEResultTreeNode) {
                if (resultNode instanceof ProjectGENEEResultTreeNode) {
                    ((ProjectGENEEResultTreeNode) resultNode).setParentResultNode((ProjectGENEEResultTreeNode) activeNode);
                } else {
                    // For a non-project result, every project result found anywhere in its subtree
                    // is linked to the active node.
                    BreadthFirstEnumeration enumeration = new BreadthFirstEnumeration(resultNode);
                    while (enumeration.hasMoreElements()) {
                        Object next = enumeration.nextElement();
                        if (next instanceof ProjectGENEEResultTreeNode) {
                            ((ProjectGENEEResultTreeNode) next).setParentResultNode((ProjectGENEEResultTreeNode) activeNode);
                        }
                    }
                }
            }

            // A folder that has no parent yet is inserted as the last child as is; a folder that
            // already has a parent gets wrapped like any other result.
            if (resultNode instanceof GENEEFolderNode && resultNode.getParent() == null) {
                insertNode.insert(resultNode, insertNode.getChildCount());
                Application.add((GENEEFolderNode) resultNode);
            } else {
                // Wrap the result in a folder named after the operation, with the last audit trail step.
                String op = (String) map.remove(OPERATION_KEY);

                // Results that are not folders must be ViewableGENEETreeNode, or this cast throws;
                // removing the operation key above leaves nothing for cleanup to remove under that
                // key.
                GENEEFolderNode folder = new GENEEFolderNode(op, ((ViewableGENEETreeNode) resultNode).getAuditTrail().last(), resultNode);
                insertNode.insert(folder, insertNode.getChildCount());
                Application.add(folder);
            }
        } else {
            System.out.println("result node is null");
        }

    }

}

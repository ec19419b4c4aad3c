// Stand-in for the host IDE (see README): a tree of nodes under the buttons of the subclass's
// actions, beside the editor of the selected node; plain Swing.
package com.intellij.openapi.ui;

import com.intellij.ui.SimpleTextAttributes;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.*;
import javax.swing.tree.*;

public abstract class MasterDetailsComponent {
  protected final DefaultMutableTreeNode myRoot = new DefaultMutableTreeNode();
  protected final JTree myTree = new JTree(myRoot);
  private final JPanel myDetails = new JPanel(new BorderLayout());

  /**
   * This stub's createActions takes no argument, is abstract, and returns Swing Actions that
   * become plain buttons, while the IDE's class returns a nullable list of AnAction for a toolbar,
   * taking a flag for popup use.
   */
  protected abstract List<Action> createActions();

  public abstract void reset();

  public JComponent createComponent() {
    myTree.setRootVisible(false);
    myTree.addTreeSelectionListener(e -> {
      myDetails.removeAll();
      MyNode node = getSelectedNode();
      if (node != null) myDetails.add(node.getConfigurable().createComponent());
      myDetails.revalidate();
      myDetails.repaint();
    });
    JPanel buttons = new JPanel();
    for (Action action : createActions()) buttons.add(new JButton(action));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(buttons, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTree), BorderLayout.WEST);
    panel.add(myDetails, BorderLayout.CENTER);
    return panel;
  }

  protected List<MyNode> getNodes() {
    List<MyNode> nodes = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) nodes.add((MyNode)myRoot.getChildAt(i));
    return nodes;
  }

  protected MyNode getSelectedNode() {
    TreePath path = myTree.getSelectionPath();
    return path == null ? null : (MyNode)path.getLastPathComponent();
  }

  /** Adds the node as the last one and selects it. */
  protected void addNode(MyNode node) {
    myRoot.add(node);
    ((DefaultTreeModel)myTree.getModel()).reload();
    myTree.setSelectionPath(new TreePath(node.getPath()));
  }

  protected void removeNode(MyNode node) {
    myTree.clearSelection();
    myRoot.remove(node);
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  public boolean isModified() {
    for (MyNode node : getNodes()) {
      if (node.getConfigurable().isModified()) return true;
    }
    return false;
  }

  /**
   * This stub's apply declares no checked exception and only calls apply on each node's editor in
   * tree order, while the IDE's apply is declared to throw ConfigurationException.
   */
  public void apply() {
    for (MyNode node : getNodes()) node.getConfigurable().apply();
  }

  public void disposeUIResources() {
    for (MyNode node : getNodes()) node.getConfigurable().disposeUIResources();
    myRoot.removeAllChildren();
  }

  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable<?> getConfigurable() {
      return (NamedConfigurable<?>)getUserObject();
    }

    @Override
    public String toString() {
      return getConfigurable().getDisplayName();
    }
  }

  /** Draws a node in the colour of its additional attributes. */
  public static class MyColoredTreeCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (value instanceof MyNode node) {
        Color color = getAdditionalAttributes(node).getFgColor();
        if (color != null) setForeground(color);
      }
      return this;
    }

    protected SimpleTextAttributes getAdditionalAttributes(MyNode node) {
      return SimpleTextAttributes.REGULAR_ATTRIBUTES;
    }
  }
}

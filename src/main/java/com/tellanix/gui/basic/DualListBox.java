package com.tellanix.gui.basic;

import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataListener;

/**
 * Two lists side by side: the elements chosen from the source list (left) are
 * moved to the destination list (right) with the add button, and back with
 * the remove button. Both lists are kept sorted.
 */
public class DualListBox extends JPanel {
	private static final long serialVersionUID = -3614862537352281043L;

	/** width of an empty list, in characters */
	private static final String PROTOTYPE_CELL = "0000000000"; //$NON-NLS-1$

	private SortedListModel sourceListModel = new SortedListModel();
	private SortedListModel destListModel = new SortedListModel();
	private JList<Object> sourceList = new JList<Object>(sourceListModel);
	private JList<Object> destList = new JList<Object>(destListModel);
	private JButton addButton = new JButton(Messages.getString("DualListBox.2")); //$NON-NLS-1$
	private JButton removeButton = new JButton(Messages.getString("DualListBox.3")); //$NON-NLS-1$

	public DualListBox() {
		super(new GridBagLayout());
		initialize();
	}

	private void initialize() {
		sourceList.setPrototypeCellValue(PROTOTYPE_CELL);
		destList.setPrototypeCellValue(PROTOTYPE_CELL);

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 5, 2, 5);

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		add(new JLabel(Messages.getString("DualListBox.0")), c); //$NON-NLS-1$
		c.gridx = 2;
		add(new JLabel(Messages.getString("DualListBox.1")), c); //$NON-NLS-1$

		c.gridy = 1;
		c.gridheight = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		add(new JScrollPane(sourceList), c);
		c.gridx = 2;
		add(new JScrollPane(destList), c);

		c.gridx = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		add(addButton, c);
		c.gridy = 2;
		c.anchor = GridBagConstraints.NORTH;
		add(removeButton, c);

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveSelected(sourceList, sourceListModel, destListModel);
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveSelected(destList, destListModel, sourceListModel);
			}
		});
	}

	/**
	 * Never smaller than preferred, so a GridBagLayout short of room does not
	 * shrink the lists to a row or two.
	 */
	@Override
	public Dimension getMinimumSize() {
		if (isMinimumSizeSet()) {
			return super.getMinimumSize();
		}
		return getPreferredSize();
	}

	private void moveSelected(JList<Object> from, SortedListModel fromModel, SortedListModel toModel) {
		Object[] selected = from.getSelectedValuesList().toArray();
		if (selected.length == 0) {
			return;
		}
		toModel.addAll(selected);
		for (Object o : selected) {
			fromModel.removeElement(o);
		}
		from.clearSelection();
	}

	public void setVisibleRowCount(int visibleRowCount) {
		sourceList.setVisibleRowCount(visibleRowCount);
		destList.setVisibleRowCount(visibleRowCount);
	}

	public void addSourceElements(Object[] elements) {
		sourceListModel.addAll(elements);
	}

	public void addDestinationElements(Object[] elements) {
		destListModel.addAll(elements);
	}

	public void clearSourceListModel() {
		sourceListModel.clear();
	}

	public void clearDestinationListModel() {
		destListModel.clear();
	}

	public boolean destinationContains(Object element) {
		return destListModel.contains(element);
	}

	/** Iterates over a copy, so the list may change while it is used. */
	public Iterator<Object> destinationIterator() {
		return new ArrayList<Object>(destListModel.model).iterator();
	}

	public int getDestinationSize() {
		return destListModel.getSize();
	}

	public JList<Object> getDestList() {
		return destList;
	}

	public SortedListModel getDestListModel() {
		return destListModel;
	}

	/**
	 * Listens to the destination list: every change of its elements fires
	 * contentsChanged on the listener.
	 */
	public void addActionListener(ListDataListener listener) {
		destListModel.addListDataListener(listener);
	}

	/**
	 * A list model kept sorted by the elements' text; every change fires
	 * contentsChanged over the whole list.
	 */
	public static class SortedListModel extends AbstractListModel<Object> {
		private static final long serialVersionUID = 4817592066712880165L;

		private SortedSet<Object> model = new TreeSet<Object>(new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return String.valueOf(o1).compareTo(String.valueOf(o2));
			}
		});

		public int getSize() {
			return model.size();
		}

		public Object getElementAt(int index) {
			if (index < 0 || index >= model.size()) {
				return null;
			}
			return model.toArray()[index];
		}

		public void add(Object element) {
			if (model.add(element)) {
				fireContentsChanged(this, 0, getSize());
			}
		}

		public void addAll(Object[] elements) {
			boolean changed = false;
			for (Object o : elements) {
				if (o != null && model.add(o)) {
					changed = true;
				}
			}
			if (changed) {
				fireContentsChanged(this, 0, getSize());
			}
		}

		public void clear() {
			int size = getSize();
			model.clear();
			fireContentsChanged(this, 0, size);
		}

		public boolean contains(Object element) {
			return element != null && model.contains(element);
		}

		public boolean removeElement(Object element) {
			boolean removed = element != null && model.remove(element);
			if (removed) {
				fireContentsChanged(this, 0, getSize());
			}
			return removed;
		}
	}
}

/*
 * Presents another table model's rows in sorted order through an index array that maps each view
 * row to a source row. Reads, writes and column names pass through to the wrapped model, with the
 * row translated. Sorting rebuilds the array by ordering source row indexes by one column's
 * values. A listener on the wrapped model re-sorts with the last column and direction whenever the
 * source changes. A click on a table header picks the sort column.
 */
package com.tellanix.gui.basic;

import com.tellanix.api.util.HexUtil;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SortableTableModel extends AbstractTableModel {
    private static final Log log = LogFactory.getLog(SortableTableModel.class);    
	/**
	 * indexMap[viewRow] holds the source row; it stays empty until the constructor's first sort
	 * fills it.
	 */
	private int[] indexMap = new int[0];
	/**
	 * Last column and direction used, kept so the no-argument sort can repeat them.
	 */
	private int column = 0;
	private boolean ascending = true;
    private static final long serialVersionUID = 1544657965960016504L;
	private TableModel model;
	public SortableTableModel(TableModel model) {
		super();
		this.model = model;
		// Sorting before registering the listener makes the index array match the source's rows
		// from the start.
		sort(0, true);
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				sort();
				fireTableDataChanged();
			}
		});
	}
	
    public int getColumnCount() {
        return model.getColumnCount();
    }
	
    public int getRowCount() {
        return model.getRowCount();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
    	// View rows past the array, as when the source has grown before a re-sort, read as null
    	// instead of throwing.
    	if (rowIndex >= indexMap.length)
    		return null;
        return model.getValueAt(indexMap[rowIndex], columnIndex);
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        model.setValueAt(value, indexMap[rowIndex], columnIndex);
    }

    public int getSortedIndex(int row) {
    	// Returns -1 for view rows past the index array.
    	if (row >= indexMap.length)
    		return -1;
        return indexMap[row];
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    /*
     * rendering cells doesn't sort
     */
    public void sort() {
    	sort(column, ascending);
    }
    public String getColumnName(int col) {
    	return model.getColumnName(col);
    }
    
    public void sort(final int column, boolean ascending) {
    	// Multiplying the comparison by -1 reverses the order for descending sorts.
    	int factor = ascending? 1 : -1;
    	
    	Comparator<Integer> cmp = new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				Object v1 = model.getValueAt(o1, column);
				Object v2 = model.getValueAt(o2, column);
				if (v1 == null || v2 == null) {
				    // empty table case

				    if (v1 == null && v2 == null) {
					return 0;
				    } else if (v1 == null) { 
					// Nulls go after all other values in either direction, because factor is not
					// applied here.
					return 1;
				    } else { 
					return -1;
				    }
				}
				Comparable c1 = null, c2 = null;
				if (v1 instanceof Comparable) {
				    c1 = (Comparable) v1;
				} else if (v1 instanceof byte[]) {
				    // Byte arrays are compared by their hex text.
				    c1 = new String(HexUtil.toHex((byte[])v1));
				}

				if (v2 instanceof Comparable) {
				    c2 = (Comparable) v2;
				} else if (v1 instanceof byte[]) {
				    c2 = new String(HexUtil.toHex((byte[])v2));
				}

				int foo = 0;
				if (c1 instanceof Double) {
				    foo++;
				}
				int ret = c1.compareTo(c2) * factor;
				// Never returning 0 keeps rows with equal values as separate TreeMap keys; with
				// rows 0 and 1 both holding 5, both stay instead of one replacing the other.
				return ret == 0 ? 1 : ret;
			}};
			// Keys are source row indexes ordered by cmp, so iterating keySet yields the rows in
			// sorted order.
			SortedMap<Integer, Object> map = new TreeMap<Integer,Object>(cmp);
			int rows = model.getRowCount();
			for (int i = 0; i < rows; i++) {
				Object o = model.getValueAt(i, column);
				map.put(i, o);
			}
			Iterator<Integer> iter = map.keySet().iterator();
			int count = 0;
			indexMap = new int[getRowCount()];
			while (iter.hasNext()) {
				indexMap[count++] = iter.next();
			}
		}
	public void addMouseListenerToHeaderInTable(JTable table) { 
		final SortableTableModel sorter = this;
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false); 
		MouseAdapter listMouseListener = new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) {         
				TableColumnModel columnModel = tableView.getColumnModel();         
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());         
				// Converting the view column to a model column keeps sorting on the right data
				// after columns are dragged.
				column = tableView.convertColumnIndexToModel(viewColumn);         
				if(e.getClickCount() == 1 && column != -1) {
					int shiftPressed = e.getModifiers()&InputEvent.SHIFT_MASK;         
					// Holding shift while clicking sorts descending.
					ascending = shiftPressed == 0;
					sorter.sort(column, ascending);
					sorter.fireTableDataChanged();
					log.debug("sorting by column");
			      }     
			}
		};
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener); 
		}
	}

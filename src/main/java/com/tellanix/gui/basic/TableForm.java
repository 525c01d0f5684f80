/*
 * Base for forms that display an editable table. A subclass supplies getTableModel, which must
 * return a TableFormModel because initialize and clear cast to it. initialize builds the JTable,
 * wrapping the model in a SortableTableModel when sortable is set. It then picks an editor and a
 * renderer for each column from the TableDescriptor type character and places the table in a
 * scroll pane on mainPanel. TableFormModel keeps rows as lists of cell values and takes column
 * names and count from the descriptors. setStore scrolls the table field, so it needs initialize
 * to have run first.
 */
package com.tellanix.gui.basic;

import com.tellanix.api.table.TableDescriptor;
import com.tellanix.gui.view.dot.HorizontalPositionEditor;
import com.tellanix.gui.view.dot.HorizontalPositionRenderer;
import com.tellanix.gui.view.dot.VerticalPositionEditor;
import com.tellanix.gui.view.dot.VerticalPositionRenderer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

    // you must define one of these.  It's just here to abstract
    // boilerplate stuff
public abstract class TableForm extends BasicForm {
    private static final Log log = LogFactory.getLog(TableForm.class);
    protected ToolTipTableHeader tableHeader;
    protected JTable table;
    protected TableCellEditor[] editors;
    protected TableCellRenderer[] renderers;
    protected boolean sortable;
    protected JScrollPane scrollable;
    /**
     * A non-static inner class, so it can reach the enclosing form's table and setStatusText.
     */
    public class TableFormModel extends AbstractTableModel{
        private static final long serialVersionUID = 7525177136501522723L;
	/**
	 * The outer list holds rows and each inner list holds cells by column index; a row may be
	 * shorter than the column count.
	 */
	private ArrayList<ArrayList> store = new ArrayList<ArrayList>();
        protected TableDescriptor[] tableDescriptors;
        public TableFormModel(TableDescriptor[] tableDescriptors){
           this.tableDescriptors = tableDescriptors; 
        }
        public String getColumnName(int col){
            return tableDescriptors[col].getDisplayName();
        }
        public int getColumnCount(){
            return tableDescriptors.length;
        }
        public int getRowCount(){
            // The row count is a fixed 4 whatever the store holds, and rows missing from the store
            // read as empty cells.
            return 4; 
        }
        public Object getValueAt(int rowIndex, int columnIndex){
            Object ret = null;
            // A missing row or a missing cell yields null instead of an index error.
            if(rowIndex < store.size()){
                ArrayList row = store.get(rowIndex);
                if(columnIndex < row.size())
                    ret = store.get(rowIndex).get(columnIndex);
            }
            return ret;
        }
        public boolean isCellEditable(int row, int col){
            return true;
        }
        public void setValueAt(Object value, int rowIndex, int columnIndex){
            // Pads the store with empty rows up to rowIndex; for example, with one stored row a
            // write to row 3 adds rows 1, 2 and 3.
            for(int i=store.size();i<=rowIndex;i++){
                ArrayList<Object> row = new ArrayList<Object>();
                store.add(row);
            }
            ArrayList row = store.get(rowIndex);
            // Pads the row with nulls up to the column count so that set can succeed; columnIndex
            // must be below getColumnCount.
            for(int i=row.size(); i<getColumnCount(); i++){
                row.add(null);
            }
            row.set(columnIndex, value);
            // Every edit clears the form's status text.
            setStatusText("");
        }
        public void setStore(ArrayList<ArrayList> newStore){

            // scroll back to the top before replacing the data
            Rectangle r = table.getVisibleRect(); 
            // Keeps the visible size and moves the rectangle to the origin, so scrolling to it
            // shows the top-left of the table.
            r.setLocation(0,0);
            table.scrollRectToVisible(r);
            // The given list itself becomes the storage, and the change event makes the table
            // re-read every cell.
            store = newStore;
            fireTableDataChanged();
        }
        
        public synchronized ArrayList<ArrayList> getStore()
        {
            return store;
        }
    }
    protected TableForm(String name){
    	super(name);
    }
    public void initialize(){
        // clear also calls getTableModel and empties that model's store.
        TableFormModel model = (TableFormModel) getTableModel();
        TableModel tableModel = model;
        if(sortable)
            tableModel = new SortableTableModel(model);

        JTable table = new JTable(tableModel){
		  private static final long serialVersionUID = 1481281150578741236L;
		  public TableCellEditor getCellEditor(int row, int column){
		      // JTable passes view column indices; because column reordering is turned off below,
		      // they match the descriptor order of this array. A null entry falls back to the
		      // default editor.
		      TableCellEditor ret = editors[column];
		      if(ret == null)
		          ret = super.getCellEditor(row, column);
		      return ret;
		  }
		  public TableCellRenderer getCellRenderer(int row, int column){
		      TableCellRenderer ret = renderers[column];
		      if(ret == null)
		          ret = super.getCellRenderer(row, column);
		      return ret;
		  }
		};

        table.setDefaultRenderer(byte[].class, new HexRenderer());

        // register the tipheader
        tableHeader = new ToolTipTableHeader(table.getColumnModel());
        table.setTableHeader(tableHeader);

	    // set up the editors for each field
	    TableDescriptor[] descriptors = model.tableDescriptors;
	    editors = new TableCellEditor[descriptors.length];
	    for(int i=0; i<editors.length; i++){
	    	TableDescriptor descriptor = descriptors[i];
	    	// d gets a number editor, x a hex editor sized by the descriptor, b the default
	    	// Boolean editor, and h and v position editors; any other type, including s, stays
	    	// null and uses the default.
	    	char t = descriptor.getType();
	    	TableCellEditor e = null;
	    	if (t == 'd') {
	    	    e = new NumberEditor(4);
	    	} else if (t == 'x') {
	    	    e = new HexEditor(this,descriptor.getSize());
	    	} else if (t == 'b') {
	    	    e = table.getDefaultEditor(Boolean.class);
	    	} else if (t == 'h') {
	    	    e = new HorizontalPositionEditor(this);
	    	} else if (t == 'v') {
	    	    e = new VerticalPositionEditor(this);
	    	}
	    	editors[i] = e;
	    }
	    // set up the renderers for each field
	    renderers = new TableCellRenderer[descriptors.length];
	    for(int i=0; i<renderers.length; i++){
	    	TableDescriptor descriptor = descriptors[i];
	    	char t = descriptor.getType();
	    	TableCellRenderer r = null;
	    	// Same dispatch as for editors, with s also mapped to the String renderer; unmatched
	    	// types stay null and use the default.
	    	if (t == 'd') {
	    	    r = table.getDefaultRenderer(Number.class);
	    	} else if (t == 's') {
	    	    r = table.getDefaultRenderer(String.class);
	    	} else if (t == 'x') {
	    	    r = new HexRenderer();
	    	} else if (t == 'b') {
	    	    r = table.getDefaultRenderer(Boolean.class);
	    	} else if (t == 'h') {
		    r = new HorizontalPositionRenderer();
	   	} else if (t == 'v') {
		    r = new VerticalPositionRenderer();
		}
                renderers[i] = r;
            }

        // The cast holds because tableModel was replaced by the sorting wrapper under this same
        // flag.
        if(sortable)
            ((SortableTableModel)tableModel).addMouseListenerToHeaderInTable(table);

	    GridBagConstraints c = new GridBagConstraints();
	    // setup scroll pane
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	        
	    c.anchor = GridBagConstraints.NORTHWEST;
	    c.fill = GridBagConstraints.BOTH; 
	    c.insets = new Insets(5,5,2,5); 
	    c.ipadx = 0;
	    c.ipady = 0; 
	    scrollable = new JScrollPane(table);
	    // With auto-resize off, columns keep their widths and the scroll pane scrolls horizontally
	    // when they overflow.
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    mainPanel.add(scrollable, c);
        // The field is set only once the table is fully built; setStore, getJTable and the scroll
        // reset all read it.
        this.table = table;
        // Keeps view column positions equal to model columns, which the per-column editor and
        // renderer arrays rely on.
        table.getTableHeader().setReorderingAllowed(false);
    }

    // you must define it
    public abstract TableModel getTableModel();

    public TableCellEditor [] getEditors(){	return editors;}
    public void setEditors(TableCellEditor [] editors)
    {
	this.editors = editors;
    }
    public TableCellRenderer [] getRenderers(){	return renderers;}
    public void setRenderers(TableCellRenderer [] renderers)
    {
	this.renderers = renderers;
    }
    /**
     * Empties the store in place without itself firing a table change event.
     */
    public void clear(){ 
        ((TableFormModel)getTableModel()).getStore().clear();
    }
    public JTable getJTable(){ return table; }
    /**
     * Needs initialize to have run, since tableHeader is created there.
     */
    public void setToolTips(String [] tips) { tableHeader.setToolTipStrings(tips); }
}

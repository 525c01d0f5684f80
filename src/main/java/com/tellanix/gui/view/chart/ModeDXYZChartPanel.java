/*
 * Builds a Swing form that lists the distinct non-repeater sensor ids from an injected dot table,
 * lets the user pick or type one, and feeds the matching Dot into a DotModeDXYZChart. Spring must
 * set the dot table before afterPropertiesSet calls initialize, because the list is filled from
 * it. Choosing a list entry copies the id into the text field, and Draw looks that id up and hands
 * the Dot to the chart. Stop and the aggregate checkbox both destroy the shared chart field and
 * create a new one, and the checkbox also sets stop-bar sampling and redraws. Draw and Stop use
 * the chart field, so initModeDXYZChart must have run before either is pressed.
 */
package com.tellanix.gui.view.chart;

import com.tellanix.gui.graphchart.DotModeDXYZChart;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.util.DotHelper;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Panel for choosing a sensor and drawing its X-Y-Z chart.
 */
public class ModeDXYZChartPanel extends DetailPanel implements ActionListener, ItemListener, InitializingBean
{
	private static final Log log = LogFactory.getLog( ModeDXYZChartPanel.class );

	/**
	 * Maps Short keys to dots and is the only source of sensor ids; it must be set before
	 * initialize or refreshSensorList runs.
	 */
	private HashMap<Short, Dot> dotTable;
	
	private String[] sensors;
	private JList sensorList;
	private JButton drawButton;
	private JButton stopButton;
	private JCheckBox aggregateSampleToggle;
	private JTextField sensorTextField;

	public ModeDXYZChartPanel() {
		super(new Properties());
	}

	/**
	 * Scratch list reused by getSensorList, which clears it on each call before filling it.
	 */
	private ArrayList<String> sensorArrayList = new ArrayList<String>();
	/**
	 * Last dot found by populateModeDXYZChart, used to prefill the text field and to match names
	 * in getDotModeDXYZChart.
	 */
	private Dot dot;
	
	/**
	 * Lays out one component panel per grid row: the refresh button, the sensor list, the id
	 * field, the aggregate checkbox, and the Draw and Stop buttons.
	 */
	public void initialize() {
		GridBagConstraints c = new GridBagConstraints();
		int y = 0;
		
		// NO padding
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 0;

		c.gridy = y++;
		JPanel p = new JPanel();
		JButton sensorListButton = new JButton(Messages.getString("ModeDXYZChartPanel.0"));
		sensorListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshSensorList(false);
			}
		});
		p.add(sensorListButton);
		add(p, c);

		p = new JPanel();
		c.gridy = y++;
		// Fills the sensors array from dotTable before the JList is built over it.
		getSensorList();
		if ( sensors == null ) {
			sensors = new String[1];
			sensors[0] = "";
		}
		sensorList = new JList<String>(sensors);
		JScrollPane sensorListPane = new JScrollPane(sensorList);
		c.gridy = y++;
		sensorList.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
		sensorList.setVisibleRowCount ( 4 );
		// The prototype value fixes the list's cell width, so long ids do not resize it.
		sensorList.setPrototypeCellValue ( Messages.getString("ModeDXYZChartPanel.2") );
		p.add(sensorListPane);
		sensorList.addListSelectionListener ( new SensorListSelectionHandler() );
		add(p, c);

		p = new JPanel();
		c.gridy = y++;
		sensorTextField = new JTextField(5);
		JLabel label = new JLabel();
		label.setText(Messages.getString("ModeDXYZChartPanel.3"));
		p.add(label);
		// Prefills the id field only if a dot was already chosen before this layout ran.
		if (dot != null)
			sensorTextField.setText(dot.getDotIdStr());
		p.add(sensorTextField);
		add(p, c);
		
		p = new JPanel();
		c.gridy = y++;
		aggregateSampleToggle = new JCheckBox(Messages.getString("ModeDXYZChartPanel.4"));
		aggregateSampleToggle.addItemListener(this);
		aggregateSampleToggle.setToolTipText(Messages.getString("ModeDXYZChartPanel.5"));
		p.add(aggregateSampleToggle);
		add(p, c);

		c.gridy = y++;
		p = new JPanel();
		drawButton = new JButton(Messages.getString("ModeDXYZChartPanel.6"));
		drawButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.debug("draw by populating B chart");
				populateModeDXYZChart();
			}
		});
		drawButton.setToolTipText(Messages.getString("ModeDXYZChartPanel.7"));
		p.add(drawButton);
		stopButton = new JButton(Messages.getString("ModeDXYZChartPanel.8"));
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.debug("stop drawing the chart");
				stopModeDXYZChart();
				// Destroying and then re-initialising leaves a fresh chart with no dot until Draw
				// is pressed again.
				initModeDXYZChart();
			}
		});
		stopButton.setToolTipText(Messages.getString("ModeDXYZChartPanel.9"));
		p.add(stopButton);
		add(p, c);
	}

	/**
	 * Rebuilds the chart on every checkbox toggle, because the sampling mode is applied to a new
	 * chart before the current dot is redrawn.
	 */
	public void itemStateChanged(ItemEvent e) {
        Object source = e.getItemSelectable();
        if (source == aggregateSampleToggle) {
        	// For ease of things, simply terminate the current display and
        	//   reinitialize it again.
        	stopModeDXYZChart();
        	initModeDXYZChart();
            // Any state other than DESELECTED, in practice SELECTED, turns stop-bar sampling on.
            if (e.getStateChange() != ItemEvent.DESELECTED) {
            	log.debug("draw using aggregate samples (stopbar)");
            	dotModeDXYZChart.setStopBarSampling(true);
            } else {
            	log.debug("draw using standard 128Hz samples");
            	dotModeDXYZChart.setStopBarSampling(false);
            }
            populateModeDXYZChart();
        }
        return;
    }
	
	class SensorListSelectionHandler implements ListSelectionListener {
		public SensorListSelectionHandler() {
		}
		public void valueChanged(ListSelectionEvent e) {
			String selStr = (String) sensorList.getSelectedValue();
			// The selection is null when it is cleared, for example after the list data is
			// replaced, so the text field is left unchanged.
			if ( selStr == null )
				return;
			sensorTextField.setText(selStr);
		}
	}

	/**
	 * Create and populate the sorted list of non-repeater sensor IDs.
	 *
	 */
	private void getSensorList() {
		// Clearing first lets the list be rebuilt from scratch on each refresh.
		sensorArrayList.clear();
		for ( Dot dot : dotTable.values() ) {
			String s = dot.getDotIdStr();
			// Ensure no two sensors in the array with same string set values.
			if (sensorArrayList.contains(s))
				continue;
			if ( ! dot.isRepeater() )
				sensorArrayList.add(s);
		}
		// Sorting is by string, so for example "10" comes before "9".
		Collections.sort(sensorArrayList);
		// If no sensors were found, toArray returns the passed one-element array with a null in it
		// rather than an empty array.
		sensors = (String []) sensorArrayList.toArray(new String[1]);
	}
	
	private ArrayList<Dot> dots = new ArrayList<Dot>();
	private DotModeDXYZChart dotModeDXYZChart;
	/**
	 * Does nothing if a chart already exists, so a second call keeps the current chart and its
	 * settings.
	 */
	public void initModeDXYZChart() {
		if ( dotModeDXYZChart != null ) {
			log.debug("dot X-Y-Z chart exists. will not initialize again");
			return;
		}
		dotModeDXYZChart = new DotModeDXYZChart();
		log.debug("dot mode X-Y-Z chart initialized");
	}
	
	public void stopModeDXYZChart() {
		dotModeDXYZChart.destroyXYZChart();
		dotModeDXYZChart = null;
	}

	/**
	 * Returns without change on an empty field or an unknown name, so the previous dot and chart
	 * stay as they were.
	 */
	public void populateModeDXYZChart() {
		String dotName = this.sensorTextField.getText();
		if ( dotName.length() <= 0 )
			return;

		DotHelper dh = new DotHelper();
		Dot aDot = dh.dotFindByName(dotName);
		if ( aDot == null ) {
			return;
		}
		dot = aDot;
		dotModeDXYZChart.setDot(dot);
	}



	public void refresh() {
	}


	public boolean update() {
		return false;
	}


	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Fetch the chart of the current dot if it has the specified dot name.
	 * @param dotname
	 * @return the chart, or null if the current dot has another name or there is none.
	 */
	public DotModeDXYZChart getDotModeDXYZChart(String dotname) {
		if ( dot == null )
			return null;
		// Compares against the stored dot's id string, so callers must pass the same form the list
		// shows.
		if ( dot.getDotIdStr().equals(dotname) )
			return dotModeDXYZChart;
		return null;
	}

	/**
	 * Rebuilds the id array from the current dotTable and swaps it into the existing JList.
	 */
	public void refreshSensorList(boolean clearDestination) {
		getSensorList();
		this.sensorList.setListData(sensors);
	}

	/**
	 * Spring calls this after injecting properties, which is what makes dotTable available to
	 * initialize.
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	public HashMap<Short, Dot> getDotTable() {
		return dotTable;
	}

	public void setDotTable(HashMap<Short, Dot> dotTable) {
		this.dotTable = dotTable;
	}
}

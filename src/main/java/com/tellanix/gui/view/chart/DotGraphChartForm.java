/*
 * Shows two chart panels in one tabbed pane and routes incoming dot events to them by payload
 * code. Spring injects both panels through the setters and then calls afterPropertiesSet, which
 * builds the layout. realize later creates each chart and loads its sensor list. handleDotEvent
 * sends one payload to the sync handler, one payload range to the shared mode B chart, and two
 * payloads to a per-dot DXYZ chart.
 */
package com.tellanix.gui.view.chart;

import com.tellanix.api.event.DotEvent;
import com.tellanix.api.event.DotEventWork;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.graphchart.DotModeBChart;
import com.tellanix.gui.graphchart.DotModeDXYZChart;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class DotGraphChartForm extends BasicForm implements InitializingBean {
	private static final Log log = LogFactory.getLog(DotGraphChartForm.class);
	private ModeBChartPanel modeBChartPanel;
	private ModeDXYZChartPanel modeDXYZChartPanel;
	private MainForm mainForm;
	
	public DotGraphChartForm() {
		super(Messages.getString("DotGraphChartForm.0")); //$NON-NLS-1$
	}
	
	public ModeBChartPanel getModeBChartPanel() {
		return modeBChartPanel;
	}

	public void setModeBChartPanel(ModeBChartPanel modeBChartPanel) {
		this.modeBChartPanel = modeBChartPanel;
	}
	
	public ModeDXYZChartPanel getModeDXYZChartPanel() {
		return modeDXYZChartPanel;
	}

	public void setModeDXYZChartPanel(ModeDXYZChartPanel modeDXYZChartPanel) {
		this.modeDXYZChartPanel = modeDXYZChartPanel;
	}

	/**
	 * Both panels must be injected before this runs, because it uses them directly. mainPanel and
	 * frame come from BasicForm. The tab pane fills the single grid cell with a 15-pixel margin.
	 * Mode B is added first, so it is tab index 0.
	 */
	public void initialize() {
		JTabbedPane tab = new JTabbedPane();
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(15,15,15,15);
		c.ipadx = 0;
		mainPanel.add(tab, c);
		
		modeBChartPanel.setVisibleRowCount(6);
		tab.addTab(Messages.getString("DotGraphChartForm.1"), modeBChartPanel); //$NON-NLS-1$
		tab.addTab(Messages.getString("DotGraphChartForm.2"), modeDXYZChartPanel); //$NON-NLS-1$
		
        frame.setName(Messages.getString("DotGraphChartForm.3")); //$NON-NLS-1$
	}
	
	/**
	 * The super call comes first. After it, each chart is created and then its sensor list is
	 * refreshed.
	 */
	public void realize() {
		super.realize();
		modeBChartPanel.initModeBChart();
		modeBChartPanel.refreshSensorList(false);
		modeDXYZChartPanel.initModeDXYZChart();
		modeDXYZChartPanel.refreshSensorList(false);
	}
	
	public void unrealize() {
		super.unrealize();
	}
	
	/**
	 * Returns the same panel as getModeBChartPanel.
	 */
	public ModeBChartPanel getGraphChartPanel() {
		return modeBChartPanel;
	}
	
	public void handleDotEvent(DotEvent evt, DotEventWork dotEventWork) {
		short payload = evt.getPayload();

		// Payload 1 goes only to the sync handler and returns early, so neither chart sees it.
		if(payload == 1) {
			dotEventWork.syncWork(evt);
			return;
		}
		
		// Payloads outside 101, 103, 105 and 112–127 only produce a debug line. Neither branch
		// below matches them, so they change no chart.
		if (payload==101 || (payload>=112 && payload<=127)
			|| payload==103 || payload==105) {
		} else {
			log.debug("payload "+payload+Messages.getString("DotGraphChartForm.4")); //$NON-NLS-1$
		}
		
		String dotName = evt.getDot().getDotIdStr();
		
		DotModeBChart dotModeBChart;
		// The mode B chart is fetched without a dot name. For example, payload 115 updates it and
		// payload 103 does not.
		if ((dotModeBChart=modeBChartPanel.getDotModeBChart()) != null) {
			if (payload!=1) {
				if (payload==101 || (payload>=112 && payload<=127)) {
					dotModeBChart.update(evt);
					log.debug("update Mode B chart for "+dotName+" mode  B event"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		DotModeDXYZChart dotModeDXYZChart;
		// Looks up the chart by dot name. If that dot has no chart, a 103 or 105 event is dropped
		// without a log line.
		if ((dotModeDXYZChart=modeDXYZChartPanel.getDotModeDXYZChart(dotName)) != null) {
			if (payload==103 || payload==105) {
				dotModeDXYZChart.update(evt);
				log.debug("update Mode D XYZ chart for "+dotName+" payload "+payload); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Called by Spring once the setters have run, so initialize finds both panels set.
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	public MainForm getMainForm() {
		return mainForm;
	}

	public void setMainForm(MainForm mainForm) {
		this.mainForm = mainForm;
	}

}

/*
 * Builds a Swing frame that stacks one step-chart subplot per named series, all sharing a single
 * date axis along the bottom. The constructor only prepares an empty content panel, so populate
 * must run before anything else. It stores the names, builds the combined plot, the dataset array
 * and the name-to-index map, then calls makeSubplot once per index to fill each dataset slot and
 * add its subplot. Callers then add points to the collections returned by getDatasets, using
 * getSubplotIndex to turn a series name into its array position.
 */
package com.tellanix.gui.graphchart;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.Range;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class PulseGraphChart extends JFrame {
    private static final Log log = LogFactory.getLog(PulseGraphChart.class);

    /**
     * One collection per series, in the same order as the names given to populate; null until
     * populate runs.
     */
    protected TimeSeriesCollection[] datasets;
    
    protected JPanel content;

    private CombinedDomainXYPlot plot;
    private NumberAxis rangeAxis;
    private XYPlot subplot;
    private JFreeChart chart;
    private ValueAxis axis;
    private ChartPanel chartPanel;
    private String axisTitle;
    private int numDatasets;
    
    /**
     * The list passed to populate, kept by reference; makeSubplot reads names from it by index.
     */
    private ArrayList<String> seriesNames;
    
    /**
     * Maps each series name to its index in datasets; if a name appears twice, the later index
     * wins.
     */
    private HashMap<String,Integer> subplotIndexMap;
    
	public PulseGraphChart(String title, String axisTitle) {
		super(title);
		
		this.content = new JPanel(new BorderLayout());
		
		this.axisTitle = axisTitle;
		
		numDatasets = 0;
		datasets = null;
	}

	
	/**
	 * Needs populate to have set seriesNames, datasets and plot, and chartId must be a valid index
	 * into them. The series keeps at most 800 points, dropping the oldest first. The y axis is
	 * fixed at -0.5 to 1.5 with auto range off, so values 0 and 1 sit half a unit inside each edge
	 * whatever data arrives.
	 */
	public XYPlot makeSubplot(int chartId) {
		
		String name = seriesNames.get(chartId);
    	
    	TimeSeries series = new TimeSeries(name, Millisecond.class);
    	if (series == null) {
    		log.error("series cannot be allocated using name " + name);
    		return null;
    	}
        series.setMaximumItemCount(800);  
        
        log.debug("chart id " + chartId);
        datasets[chartId] = new TimeSeriesCollection(series);
        
    	// The field is overwritten on every call, so after populate it holds the last subplot's
    	// axis.
    	rangeAxis = new NumberAxis(axisTitle);
    	rangeAxis.setAutoRangeMinimumSize(2.0);
    	rangeAxis.setRange(new Range(-0.5, 1.5));
    	rangeAxis.setAutoRange(false);
    	rangeAxis.setFixedDimension(1.1);
    	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	rangeAxis.setLabel("");
    	rangeAxis.setTickLabelsVisible(false);

        // The domain axis is left null because the combined plot supplies the shared date axis.
        subplot = new XYPlot(datasets[chartId], null, rangeAxis, new XYStepRenderer());
        subplot.setBackgroundPaint(Color.white);
        subplot.setDomainGridlinePaint(Color.lightGray);
        subplot.setRangeGridlinePaint(Color.lightGray);
        subplot.setDomainGridlinesVisible(true);
        
        log.debug("sub plot created for chart " + chartId + Messages.getString("PulseGraphChart.1") + seriesNames.get(chartId));
        // Subplots are appended in call order, so their vertical order follows index order.
        plot.add(subplot);
        
        return subplot;
	}
	
	/**
	 * Returns -1 only when the map is missing or empty, so callers must pass a name that was given
	 * to populate.
	 */
	public int getSubplotIndex(String name) {
		if ((subplotIndexMap != null) && (subplotIndexMap.size() >= 1)) {
			return subplotIndexMap.get(name);
		} else {
	        log.error("subplotNames array is empty");
			return -1;
		}
	}

	/**
	 * Gets one entry for each subplot that makeSubplot builds during populate.
	 */
	private ArrayList<XYPlot> subplotList = new ArrayList<XYPlot>();

	public void populate(ArrayList<String> names) {
    	numDatasets = names.size();	    
		seriesNames = names;
		
        plot = new CombinedDomainXYPlot(new DateAxis(Messages.getString("PulseGraphChart.2")));
        datasets = new TimeSeriesCollection[numDatasets];
        subplotIndexMap = new HashMap<String, Integer>();
        
    	// The map is filled before any subplot is built, so every index exists before data can be
    	// routed by name.
    	for (int i = 0; i < numDatasets; i++) {
    		String name = seriesNames.get(i);
    		subplotIndexMap.put(name, i);
    	}
    	
    	for (int i = 0; i < numDatasets; i++) {
    		XYPlot subplot = makeSubplot(i);
    		if (subplot != null) {
    			subplotList.add(subplot);
    		}
    	}

        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);
        
        // axis
        axis = plot.getDomainAxis();
        axis.setAutoRange(true);
        
        // chart
        chart = new JFreeChart(this.getTitle(), plot);
        chart.setBorderPaint(Color.black);
		chart.setBorderVisible(true);
        chart.setBackgroundPaint(Color.lightGray);
        
        chartPanel = new ChartPanel(chart);
		content.add(chartPanel);
		chartPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		plot.setDomainGridlinesVisible(true);
		
		setContentPane(content);
		// The icon is looked up next to BasicForm's class; if it is absent, the default frame icon
		// stays.
		URL url = BasicForm.class.getResource("icon.gif");
		if (url != null) {
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		}
	}

	/**
	 * Valid only after populate, because axis is null until then. With auto range on, the axis
	 * shows a sliding window of this width in milliseconds, e.g. 60000 keeps the last minute in
	 * view.
	 */
	public void fixedAutoRange(double val) {
		axis.setFixedAutoRange(val);
	}

	/**
	 * Returns the array itself, so points added to its series appear on the chart; null before
	 * populate.
	 */
	public TimeSeriesCollection[] getDatasets() {
		return datasets;
	}

}

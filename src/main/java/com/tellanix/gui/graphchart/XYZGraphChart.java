/*
 * Builds a Swing frame that stacks subPlotCount line-chart subplots, each with its own range axis,
 * under one shared date axis. The constructor only stores the count and names, so initialize must
 * run before fixedAutoRange or before the dataset array is used. Each subplot's series drops
 * points once it holds 1920 items or once they are older than 30000 milliseconds. The names array
 * must hold at least subPlotCount entries.
 */
package com.tellanix.gui.graphchart;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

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
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class XYZGraphChart extends JFrame {
    private static final Log log = LogFactory.getLog(XYZGraphChart.class);

    /**
     * Number of subplots and dataset slots created by initialize.
     */
    protected int subPlotCount;
    /**
     * One collection per subplot, filled by initialize; null before it runs.
     */
    protected TimeSeriesCollection[] datasets;
    
    private CombinedDomainXYPlot plot;
    private String[] subPlotNames;
    private JFreeChart chart;
    private ValueAxis axis;
    private JPanel content;
    
	/**
	 * The names array is kept as given; nothing is built until initialize.
	 */
	public XYZGraphChart(String title, int subPlotCount, String[] subPlotNames) {
		super(title);
		this.subPlotCount = subPlotCount;
        this.subPlotNames = subPlotNames;
	}

	/**
	 * Creates the combined plot, then for each index creates its axis, series, dataset and
	 * subplot, and finally wraps everything in a chart panel set as the content pane.
	 */
	public void initialize() {

        plot = new CombinedDomainXYPlot(new DateAxis(Messages.getString("XYZGraphChart.0")));
        this.datasets = new TimeSeriesCollection[subPlotCount];
        
        for (int i = 0; i < subPlotCount; i++) {
        	NumberAxis rangeAxis = new NumberAxis(subPlotNames[i]);
            // Lets each axis fit tightly around its values instead of stretching down to zero.
            rangeAxis.setAutoRangeIncludesZero(false);
            
            
	    	TimeSeries series = new TimeSeries(subPlotNames[i], Millisecond.class);
	    	if (series == null) {
	    		log.error("series cannot be allocated ");
	    		return;
	    	}
	    	// Both limits apply: a point is removed when the count passes 1920 or when it falls
	    	// 30000 milliseconds behind the newest point.
	    	series.setMaximumItemCount(1920);  
	    	series.setMaximumItemAge(30000L);  // delete from buffer after it times out 
	        datasets[i] = new TimeSeriesCollection(series);
        
	        XYPlot subplot = new XYPlot(datasets[i], null, rangeAxis, new StandardXYItemRenderer());
	        subplot.setBackgroundPaint(Color.lightGray);
	        subplot.setDomainGridlinePaint(Color.white);
	        subplot.setRangeGridlinePaint(Color.white);
	        
	        (subplot.getRenderer()).setSeriesPaint(i, Color.red);        
	        plot.add(subplot);
        }
        
        chart = new JFreeChart(this.getTitle(), plot);
        chart.setBorderPaint(Color.black);
        chart.setBorderVisible(true);
        chart.setBackgroundPaint(Color.white);
        
        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        
        // axis
        axis = plot.getDomainAxis();
        axis.setAutoRange(true);
        
		content = new JPanel(new BorderLayout());
		ChartPanel chartPanel = new ChartPanel(chart);
		content.add(chartPanel);
		chartPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setContentPane(content);
		// A missing icon resource is skipped, leaving the default frame icon.
		URL url = BasicForm.class.getResource("icon.gif");
		if (url != null) {
			ImageIcon icon = new ImageIcon(url);
			setIconImage(icon.getImage());
		}	    
	}

	/**
	 * Valid only after initialize, since axis is null until then; sets the width of the sliding
	 * time window in milliseconds.
	 */
	public void fixedAutoRange(double val) {
		axis.setFixedAutoRange(val);
	}


}

/*
 * Shows a dot's three-axis mode D or F samples as three time series in an XYZGraphChart window.
 * setDot names the window and shows it, and update hands each event to the Swing event thread.
 * There, doupdate rebuilds 16 samples per axis from a first value and 15 deltas. It plots every
 * second sample, or two sums of eight samples when stop-bar sampling is on.
 */
package com.tellanix.gui.graphchart;

import com.tellanix.api.event.DotEvent;
import com.tellanix.api.msg.snp.MessageCodes;
import com.tellanix.api.msg.snp.sensor.SnpModeDMSG;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Millisecond;

public class DotModeDXYZChart extends XYZGraphChart {
	private static final Log log = LogFactory.getLog(DotModeDXYZChart.class);

	/**
	 * Running sums per axis; each doupdate resets them from the message's first values, so nothing
	 * carries over between messages.
	 */
	private int[] values = new int[subPlotCount];
	private String dotName;
	private Dot dot;

	public DotModeDXYZChart() {
		super(Messages.getString("DotModeDXYZChart.0"), 3, //$NON-NLS-1$
				new String[] { Messages.getString("DotModeDXYZChart.1"), //$NON-NLS-1$
						Messages.getString("DotModeDXYZChart.2"), Messages.getString("DotModeDXYZChart.3") }); //$NON-NLS-1$ //$NON-NLS-2$
		initialize();
	}

	public void initialize() {
		super.initialize();
	}

	public void initWindowListener() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				destroyXYZChart();
			}
		});
	}

	private String modeString = ""; //$NON-NLS-1$

	/**
	 * modeString is empty until the first doupdate, so the title first shows only the dot name.
	 */
	public void setDot(Dot dot) {
		this.dot = dot;

		dotName = dot.getDotIdStr();
		setTitle(Messages.getString("DotModeDXYZChart.5") + dotName + " " + modeString);//$NON-NLS-1$//$NON-NLS-2$
		pack();
		setVisible(true);

		fixedAutoRange(30000);

	}

	private boolean stopBarSampling = false;

	public void setStopBarSampling(boolean val) {
		stopBarSampling = val;
	}

	public void update(final DotEvent evt) {

		Runnable task = new Runnable() {

			public void run() {
				doupdate(evt);
			}
		};

		try {
			SwingUtilities.invokeLater(task);
		} catch (Exception e) {
			log.error("failed to update chart"); //$NON-NLS-1$
		}
	}

	public void doupdate(DotEvent evt) {
		SnpModeDMSG modeDMSG = (SnpModeDMSG) evt.getSnpMSG();
		short payload = modeDMSG.getPayloadType();
		long startTime = evt.getMsg().getTimestamp().getTime();
		// milliseconds
		startTime = (long) (startTime + (evt.getMsg().getTime() * 1000.0 / 64.0) * .001953125);

		if (payload == MessageCodes.MODE_D) {
			modeString = Messages.getString("DotModeDXYZChart.7"); //$NON-NLS-1$
		} else if (payload == MessageCodes.MODE_F) {
			modeString = Messages.getString("DotModeDXYZChart.8"); //$NON-NLS-1$
		} else {
			modeString = Messages.getString("DotModeDXYZChart.9") //$NON-NLS-1$
					+ Short.toString(payload);
		}
		setTitle(Messages.getString("DotModeDXYZChart.10") + dotName + modeString); //$NON-NLS-1$
		int[][] samples = new int[subPlotCount][16];

		// First remembers the value
		values[0] = modeDMSG.getFirstDataX();
		values[1] = modeDMSG.getFirstDataY();
		values[2] = modeDMSG.getFirstDataZ();
		samples[0][0] = values[0];
		samples[1][0] = values[1];
		samples[2][0] = values[2];

		// next 15 signed values

		for (int i = 0; i < 15; i++) {
			values[0] += modeDMSG.getDataX()[i];
			values[1] += modeDMSG.getDataY()[i];
			values[2] += modeDMSG.getDataZ()[i];
			samples[0][i + 1] = values[0];
			samples[1][i + 1] = values[1];
			samples[2][i + 1] = values[2];

			log.debug("update D: (" + values[0] + " " + values[1] + " " //$NON-NLS-1$
					+ values[2] + ")" //$NON-NLS-1$
			);
		}
		// pretty straight forward algorithm at this time,
		// just sum up the 8 samples
		if (stopBarSampling) {
			int[] stopBarSample = new int[subPlotCount];
			for (int i = 0; i < 8; i++) {
				stopBarSample[0] += samples[0][i];
				stopBarSample[1] += samples[1][i];
				stopBarSample[2] += samples[2][i];
				/* 1/128 sec = 7.8125ms */
				startTime += 7.8125;

			}
			// Each sum is stamped after its eight steps. Because startTime is a long, each +=
			// 7.8125 truncates and advances it by 7 ms, so eight steps add 56 ms.
			Millisecond time = new Millisecond(new Date(startTime));

			datasets[0].getSeries(0).addOrUpdate(time, stopBarSample[0]);
			datasets[1].getSeries(0).addOrUpdate(time, stopBarSample[1]);
			datasets[2].getSeries(0).addOrUpdate(time, stopBarSample[2]);
			stopBarSample[0] = 0;
			stopBarSample[1] = 0;
			stopBarSample[2] = 0;

			for (int i = 8; i < 16; i++) {
				stopBarSample[0] += samples[0][i];
				stopBarSample[1] += samples[1][i];
				stopBarSample[2] += samples[2][i];
				/* 1/128 sec = 7.8125ms */
				startTime += 7.8125;

			}

			time = new Millisecond(new Date(startTime));
			datasets[0].getSeries(0).addOrUpdate(time, stopBarSample[0]);
			datasets[1].getSeries(0).addOrUpdate(time, stopBarSample[1]);
			datasets[2].getSeries(0).addOrUpdate(time, stopBarSample[2]);
		} else {
			for (int i = 0; i < 16; i++) {
				Millisecond time = new Millisecond(new Date(startTime));
				// Only even-indexed samples are plotted, 8 of 16, while the time still advances
				// for every sample.
				if (i % 2 == 0) {
					datasets[0].getSeries(0).addOrUpdate(time, samples[0][i]);
					datasets[1].getSeries(0).addOrUpdate(time, samples[1][i]);
					datasets[2].getSeries(0).addOrUpdate(time, samples[2][i]);
				}
				/* 1/128 sec = 7.8125ms */
				startTime += 7.8125;
			}
		}
	}

	/**
	 * Also called from the window-closing listener added by initWindowListener.
	 */
	public void destroyXYZChart() {
		dispose();
	}
}

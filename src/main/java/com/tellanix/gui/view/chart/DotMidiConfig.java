/*
 * Builds a dialog with four horizontal sliders, each ranging over 0–126, for a note range and an
 * instrument range. Each slider has its own listener that copies its value into a read-only text
 * field. The four getters parse those fields, so the fields are the only store of the chosen
 * values. The constructor calls initialize right away. The done button only hides the dialog, so
 * the values can still be read afterwards.
 */
package com.tellanix.gui.view.chart;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.InputDialogForm;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DotMidiConfig extends InputDialogForm {
	/**
	 * Field initializers run after super returns and before initialize(), so the sliders exist
	 * when initialize configures them. The text fields are created inside initialize.
	 */
	public DotMidiConfig(JFrame owner, String msg) {
		super(owner, msg);
		initialize();
	}
	
	/**
	 * Arguments are orientation 0 (horizontal), minimum 0, maximum 126 and starting value 30. The
	 * two max sliders start at 60 instead.
	 */
	private JSlider noteMinSlider = new JSlider(0, 0, 126, 30);
	private JSlider noteMaxSlider = new JSlider(0, 0, 126, 60);
	private JSlider instMinSlider = new JSlider(0, 0, 126, 30);
	private JSlider instMaxSlider = new JSlider(0, 0, 126, 60);
	/**
	 * Kept non-editable so only the slider listeners change their text. This keeps every getter's
	 * parse valid.
	 */
	private JTextField noteMinTF, noteMaxTF, instMinTF, instMaxTF;
	
	public void initialize() {
		setTitle(Messages.getString("DotMidiConfig.0")); //$NON-NLS-1$
		
		super.initialize();
		
		JPanel shell = new JPanel(new GridBagLayout());
		Border border = BorderFactory.createEtchedBorder();
        shell.setBorder(border);
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every row. Only gridy changes, and y is incremented
        // after each use, so the rows are 0 to 4.
        int y = 0;
        c.gridx = 0;
        c.gridy = y++;
        c.weightx = 0.999;
        c.weighty = 0.999;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(3,3,3,3);
        c.ipadx = 0;
        c.ipady = 0;
        
        JPanel p = new JPanel();
        JLabel l = new JLabel(Messages.getString("DotMidiConfig.1")); //$NON-NLS-1$
        p.add(l);
        // Minor ticks every 20 and major ticks every 40. Labels start at the minimum, so they read
        // 0, 20, 40 and so on up to 120.
        noteMinSlider.setMinorTickSpacing(20);
        noteMinSlider.setMajorTickSpacing(40);
        noteMinSlider.setPaintTicks(true);
        noteMinSlider.setPaintLabels(true);
        noteMinSlider.setLabelTable(noteMinSlider.createStandardLabels(20));
        noteMinSlider.setEnabled(true);
        noteMinSlider.addChangeListener(new NoteMinSliderChangeListener());
        p.add(noteMinSlider);
        noteMinTF = new JTextField(5);
        noteMinTF.setEditable(false);
        noteMinTF.setEnabled(true);
        // Set by hand because the change listener fires only when the value changes. It must match
        // the slider's starting value of 30.
        noteMinTF.setText(Integer.toString(30));
        p.add(noteMinTF);
        shell.add(p, c);
        
        c.gridy = y++;
        p = new JPanel();
        l = new JLabel(Messages.getString("DotMidiConfig.2")); //$NON-NLS-1$
        p.add(l);
        noteMaxSlider.setMinorTickSpacing(20);
        noteMaxSlider.setMajorTickSpacing(40);
        noteMaxSlider.setPaintTicks(true);
        noteMaxSlider.setPaintLabels(true);
        noteMaxSlider.setLabelTable(noteMaxSlider.createStandardLabels(20));
        noteMaxSlider.setEnabled(true);
        noteMaxSlider.addChangeListener(new NoteMaxSliderChangeListener());
        p.add(noteMaxSlider);
        noteMaxTF = new JTextField(5);
        noteMaxTF.setEditable(false);
        noteMaxTF.setEnabled(true);
        // Mirrors the max slider's starting value of 60. Change both together.
        noteMaxTF.setText(Integer.toString(60));
        p.add(noteMaxTF);
        shell.add(p, c);
        
        c.gridy = y++;
        p = new JPanel();
        l = new JLabel(Messages.getString("DotMidiConfig.3")); //$NON-NLS-1$
        p.add(l);
        instMinSlider.setMinorTickSpacing(20);
        instMinSlider.setMajorTickSpacing(40);
        instMinSlider.setPaintTicks(true);
        instMinSlider.setPaintLabels(true);
        instMinSlider.setLabelTable(instMinSlider.createStandardLabels(20));
        instMinSlider.setEnabled(true);
        instMinSlider.addChangeListener(new InstMinSliderChangeListener());
        p.add(instMinSlider);
        instMinTF = new JTextField(5);
        instMinTF.setEditable(false);
        instMinTF.setEnabled(true);
        instMinTF.setText(Integer.toString(30));
        p.add(instMinTF);
        shell.add(p, c);
        
        c.gridy = y++;
        p = new JPanel();
        l = new JLabel(Messages.getString("DotMidiConfig.4")); //$NON-NLS-1$
        p.add(l);
        instMaxSlider.setMinorTickSpacing(20);
        instMaxSlider.setMajorTickSpacing(40);
        instMaxSlider.setPaintTicks(true);
        instMaxSlider.setPaintLabels(true);
        instMaxSlider.setLabelTable(instMaxSlider.createStandardLabels(20));
        instMaxSlider.setEnabled(true);
        instMaxSlider.addChangeListener(new InstMaxSliderChangeListener());
        p.add(instMaxSlider);
        instMaxTF = new JTextField(5);
        instMaxTF.setEditable(false);
        instMaxTF.setEnabled(true);
        instMaxTF.setText(Integer.toString(60));
        panel.add(instMaxTF);
        p.add(instMaxTF);
        shell.add(p, c);
        
        
        c.gridy = y++;
        p = new JPanel();
        JButton doneButton = new JButton(Messages.getString("DotMidiConfig.5")); //$NON-NLS-1$
        // Only hides the dialog. No values are reset or checked here.
        doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
        });
        p.add(doneButton);
        shell.add(p, c);
        
        // panel and content come from InputDialogForm. The shell with its five rows sits inside
        // panel.
        panel.add(shell, c);
        
        
        content.add(panel);
        setContentPane(content);
        
    	// Looked up relative to BasicForm's package. If the resource is missing, url is null and
    	// the window keeps its default icon.
    	URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
        if (url != null) {
        	ImageIcon icon = new ImageIcon(url);
        	setIconImage(icon.getImage());
        }
	}
	
	/**
	 * Runs on every value change, including while the slider is dragged. The instanceof check
	 * ignores any other kind of source. Each listener writes one fixed field, so sharing one
	 * instance between sliders would write the wrong field.
	 */
	public class NoteMinSliderChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			if (source instanceof JSlider) {
				JSlider sl = (JSlider)source;
				noteMinTF.setText(Integer.toString(sl.getValue()));
			}
		}
	}

	public class NoteMaxSliderChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			if (source instanceof JSlider) {
				JSlider sl = (JSlider)source;
				noteMaxTF.setText(Integer.toString(sl.getValue()));
			}
		}
	}

	public class InstMinSliderChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			if (source instanceof JSlider) {
				JSlider sl = (JSlider)source;
				instMinTF.setText(Integer.toString(sl.getValue()));
			}
		}
	}

	public class InstMaxSliderChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			if (source instanceof JSlider) {
				JSlider sl = (JSlider)source;
				instMaxTF.setText(Integer.toString(sl.getValue()));
			}
		}
	}

	/**
	 * The text always comes from Integer.toString of a slider value or a starting literal, so the
	 * parsed result lies in 0–126. For example, dragging to 45 sets "45", which returns 45. The
	 * min and max sliders move independently, so a min can come back larger than its max.
	 */
	public int getNoteRangeMin() {
		return Integer.parseInt(noteMinTF.getText());
	}
	public int getNoteRangeMax() {
		return Integer.parseInt(noteMaxTF.getText());
	}
	public int getInstRangeMin() {
		return Integer.parseInt(instMinTF.getText());
	}
	public int getInstRangeMax() {
		return Integer.parseInt(instMaxTF.getText());
	}
}

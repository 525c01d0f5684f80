/*
 * Builds a Swing panel where the user moves dots from a source list into a destination list, draws
 * the chosen dots in a mode B chart and edits each dot's MIDI note and instrument. Spring calls
 * afterPropertiesSet, which runs initialize to lay out the rows of controls; selecting a
 * destination entry shows that dot's stored note and instrument in the slider and combo box.
 * Turning on the MIDI checkbox sets up the chart's MIDI once, gets the sequencer thread, adds
 * tracks and loads instruments from its sound bank, and only then enables the note-editing
 * controls. Every read or write of a dot's settings looks the dot up by name through DotHelper,
 * and the four range fields decide whether random assignment is bounded or uses defaults.
 */
package com.tellanix.gui.view.chart;

import com.tellanix.gui.basic.DualListBox;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.graphchart.DotModeBChart;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.music.SeqSynthThread;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.DotHelper;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Panel for the mode B chart and the MIDI note settings of the selected dots.
 */

public class ModeBChartPanel extends DetailPanel implements ActionListener, InitializingBean {
  private static final Log log = LogFactory.getLog(ModeBChartPanel.class);

  /**
   * Slider start value, fallback when a dot's note is negative, and base for tick spacing: minor
   * ticks every 20, major every 40, labels every 20.
   */
  private static final int NOTE_DEFAULT = 60;
  private JComboBox instrumentComboBox;
  /**
   * Combo box indices are used as indexes into this array, so it and the combo model must be
   * replaced together, as updateInstrumentList does.
   */
  private String[] instruments = { Messages.getString("ModeBChartPanel.0") };

  private DotModeBChart dotModeBChart;

  private JList destList;
  /**
   * Bounds for random assignment; -1 means unset, and autoFillNoteSettings uses bounded values
   * only when all four are set.
   */
  private int instRangeBegin = -1;
  private int instRangeEnd = -1;
  private int noteRangeBegin = -1;
  private int noteRangeEnd = -1;
  private String selectedDotName;

  private JTextField selectedDotTF = new JTextField(5);
  private JButton randomButton;
  private JButton stopButton;
  private JButton drawButton;
  private JButton autoAllButton;
  private JButton advancedButton;
  private JButton recordButton;
  private JCheckBox enableMidiCheckBox;
  private JButton rememberButton;
  private JTextField noteTF;
  /**
   * The advanced button reads its four range getters into the range fields right after realize
   * returns.
   */
  DotMidiConfig advDialog = new DotMidiConfig(new JFrame(), Messages.getString("ModeBChartPanel.1")); //$NON-NLS-1$
  private JSlider noteSlider = new JSlider(JSlider.HORIZONTAL, 0, 126, NOTE_DEFAULT);

  /**
   * Passes an empty Properties to DetailPanel; no widgets exist until initialize runs.
   */
  public ModeBChartPanel() {
    super(new Properties());
  }

  private DualListBox sensorDualList = new DualListBox();
  private int visibleRowCount = 15;

  public int getVisibleRowCount() {
    return visibleRowCount;
  }

  /**
   * midiEnabled gates recordSequence, updateInstrumentList, stopModeBChart and refreshSensorList;
   * midiInitialized limits chart MIDI setup and sequencer start to the first successful enableMidi
   * call.
   */
  private boolean midiEnabled = false;
  private boolean midiInitialized = false;

  /**
   * Does nothing until initModeBChart has created the chart; after the first full setup, later
   * calls only switch chart MIDI back on.
   */
  public void enableMidi() {
    if (dotModeBChart == null) {
      return;
    }
    dotModeBChart.setMidiEnabled(true);
    if (midiInitialized) {
      return;
    }
    dotModeBChart.initializeMidi();
    midiInitialized = true;
    // Keeps an already obtained sequencer thread instead of asking the chart again.
    if (seqSynthThread == null) {
      seqSynthThread = dotModeBChart.getSeqSynthThread();
    }

    if (seqSynthThread != null) {
      // getDotList also appends the listed dots to the source list as it collects them.
      ArrayList<Dot> dotList = getDotList();
      seqSynthThread.addTracks(dotList);
    }

    dotModeBChart.startSequencer();
    // Must be set before updateInstrumentList, which returns at once while midiEnabled is false.
    midiEnabled = true;
    updateInstrumentList();
  }

  public void setVisibleRowCount(int visibleRowCount) {
    this.visibleRowCount = visibleRowCount;
    if (sensorDualList == null) {
      log.error("sensorDualList is null");
      return;
    }
    sensorDualList.setVisibleRowCount(visibleRowCount);
  }

  /**
   * Builds one row per gridy value with a shared GridBagConstraints, so the order of add calls
   * fixes the vertical order of the rows.
   */
  @Override
  public void initialize() {
    JButton refreshSensorListButton = new JButton(Messages.getString("ModeBChartPanel.2"));
    refreshSensorListButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshSensorList(false);
      }
    });

    GridBagConstraints c = new GridBagConstraints();

    int y = 0; // y grid counter

    c.gridwidth = 1; // columns this elt occupies
    c.gridheight = 1; // rows this elt occupies
    c.gridx = 0; // column number of row 0
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    c.ipadx = 0;

    // Assigns the current row and then advances the counter for the next row.
    c.gridy = y++; // # of row

    JPanel p;
    p = new JPanel();
    p.add(refreshSensorListButton);
    add(p, c);

    p = new JPanel();
    c.gridy = y++;
    p.setLayout(new GridBagLayout());

    // Returning here leaves every later row unbuilt, so buttons, slider and combo box stay null.
    if (sensorDualList == null) {
      log.error("sensorDualList is null");
      return;
    }
    sensorDualList.setVisibleRowCount(visibleRowCount);
    p.add(sensorDualList);
    add(p, c);

    destList = sensorDualList.getDestList();

    // Links the destination list to the editor: the selected name fills the read-only field that
    // displayNoteSettings and saveNoteSettings read.
    destList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ModeBChartPanel.this.selectedDotName = (String) ModeBChartPanel.this.destList.getSelectedValue();
        log.debug("selected Dot name " + ModeBChartPanel.this.selectedDotName); //$NON-NLS-1$
        ModeBChartPanel.this.selectedDotTF.setText(ModeBChartPanel.this.selectedDotName);
        ModeBChartPanel.this.displayNoteSettings();
      }
    });

    c.gridy = y++;
    p = new JPanel();

    drawButton = new JButton(Messages.getString("ModeBChartPanel.3")); //$NON-NLS-1$
    drawButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        log.debug("draw by populating B chart"); //$NON-NLS-1$
        populateModeBChart();
      }
    });
    drawButton.setToolTipText(Messages.getString("ModeBChartPanel.4")); //$NON-NLS-1$
    p.add(drawButton);

    stopButton = new JButton(Messages.getString("ModeBChartPanel.5")); //$NON-NLS-1$
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        log.debug("stop drawing the chart"); //$NON-NLS-1$
        // Hides the current chart and then calls initModeBChart, which creates a chart only when
        // none exists yet.
        stopModeBChart();
        initModeBChart();
      }
    });
    stopButton.setToolTipText(Messages.getString("ModeBChartPanel.6")); //$NON-NLS-1$
    p.add(stopButton);
    enableMidiCheckBox = new JCheckBox(Messages.getString("ModeBChartPanel.7")); //$NON-NLS-1$
    // Checking runs enableMidi, adds tracks for the listed dots and enables tracks for the dots
    // from the last draw; unchecking disables those tracks and the editing controls, and this
    // handler stops no sequencer.
    enableMidiCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (ModeBChartPanel.this.enableMidiCheckBox.isSelected()) {
          log.debug("enable MIDI"); //$NON-NLS-1$
          ModeBChartPanel.this.enableMidi();
          ModeBChartPanel.this.setMidiEnabled(true);
          ArrayList<Dot> dotList = ModeBChartPanel.this.getDotList();
          if (ModeBChartPanel.this.seqSynthThread != null) {
            ModeBChartPanel.this.seqSynthThread.addTracks(dotList);
            ModeBChartPanel.this.seqSynthThread.enableDotTracks(ModeBChartPanel.this.dots);
          }
          enableButtons(true);
        } else {
          ModeBChartPanel.this.setMidiEnabled(false);
          enableButtons(false);
          if (ModeBChartPanel.this.seqSynthThread != null) {
            ModeBChartPanel.this.seqSynthThread.disableDotTracks(ModeBChartPanel.this.dots);
          }
        }
      }
    });
    p.add(enableMidiCheckBox);
    add(p, c);

    c.gridy = y++;
    p = new JPanel();

    autoAllButton = new JButton(Messages.getString("ModeBChartPanel.8")); //$NON-NLS-1$
    autoAllButton.setToolTipText(Messages.getString("ModeBChartPanel.9")); //$NON-NLS-1$
    autoAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        // Clearing all four bounds makes autoFillNoteSettings fall back to its default random
        // ranges.
        ModeBChartPanel.this.instRangeBegin = ModeBChartPanel.this.instRangeEnd = ModeBChartPanel.this.noteRangeBegin = ModeBChartPanel.this.noteRangeEnd = -1;
        ModeBChartPanel.this.autoAssignAllNotes();
      }
    });
    autoAllButton.setEnabled(false);
    p.add(autoAllButton);

    advancedButton = new JButton(Messages.getString("ModeBChartPanel.10")); //$NON-NLS-1$
    advancedButton.setToolTipText(Messages.getString("ModeBChartPanel.11")); //$NON-NLS-1$
    advancedButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        ModeBChartPanel.this.advDialog.realize();
        ModeBChartPanel.this.instRangeBegin = ModeBChartPanel.this.advDialog.getInstRangeMin();
        ModeBChartPanel.this.instRangeEnd = ModeBChartPanel.this.advDialog.getInstRangeMax();
        ModeBChartPanel.this.noteRangeBegin = ModeBChartPanel.this.advDialog.getNoteRangeMin();
        ModeBChartPanel.this.noteRangeEnd = ModeBChartPanel.this.advDialog.getNoteRangeMax();
        ModeBChartPanel.this.autoAssignAllNotes();
      }
    });
    advancedButton.setEnabled(false);
    p.add(advancedButton);

    recordButton = new JButton(Messages.getString("ModeBChartPanel.12")); //$NON-NLS-1$
    recordButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        ModeBChartPanel.this.recordSequence();
      }
    });
    recordButton.setEnabled(false);
    p.add(recordButton);

    add(p, c);
    
    c.gridy = y++;
    p = new JPanel();
    JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
    p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
    p.add(sep);
    add(p, c);
    
    c.gridy = y++;
    p = new JPanel();
    JLabel label = new JLabel();
    label.setText(Messages.getString("ModeBChartPanel.13")); //$NON-NLS-1$
    p.add(label);
    p.add(selectedDotTF);
    selectedDotTF.setEditable(false);
    selectedDotTF.setEnabled(false);
    randomButton = new JButton(Messages.getString("ModeBChartPanel.14")); //$NON-NLS-1$
    randomButton.setToolTipText(Messages.getString("ModeBChartPanel.15")); //$NON-NLS-1$
    randomButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String name = ModeBChartPanel.this.selectedDotTF.getText();
        // Acts only when a dot is selected, since the field is empty otherwise.
        if (name.length() > 0) {
          ModeBChartPanel.this.autoFillNoteSettings(name);
        }
      }
    });
    randomButton.setEnabled(false);
    p.add(randomButton);
    rememberButton = new JButton(Messages.getString("ModeBChartPanel.16"));
    rememberButton.setToolTipText(Messages.getString("ModeBChartPanel.17")); //$NON-NLS-1$
    rememberButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String name = ModeBChartPanel.this.selectedDotTF.getText();
        if (name.length() > 0) {
          ModeBChartPanel.this.saveNoteSettings();
        }
      }
    });
    p.add(rememberButton);
    rememberButton.setEnabled(false);
    add(p, c);

    c.gridy = y++;
    p = new JPanel();
    label = new JLabel();
    label.setText(Messages.getString("ModeBChartPanel.18")); //$NON-NLS-1$
    p.add(label);
    instrumentComboBox = new JComboBox(instruments);
    instrumentComboBox.setSelectedIndex(0);
    p.add(instrumentComboBox);
    instrumentComboBox.setEnabled(false);
    add(p, c);

    c.gridy = y++;
    p = new JPanel();
    label = new JLabel();
    label.setText(Messages.getString("ModeBChartPanel.19")); //$NON-NLS-1$
    p.add(label);
    // Using 60 as base: 60/3 = 20 and 60*2/3 = 40, giving labels 0, 20, ..., 120 on the 0..126
    // scale.
    noteSlider.setMinorTickSpacing(NOTE_DEFAULT / 3);
    noteSlider.setMajorTickSpacing(NOTE_DEFAULT * 2 / 3);
    noteSlider.setPaintTicks(true);
    noteSlider.setPaintLabels(true);
    noteSlider.setLabelTable(noteSlider.createStandardLabels(NOTE_DEFAULT / 3));
    noteSlider.setEnabled(true);
    // The listener copies the slider value into the non-editable note field, so the slider is the
    // only way to enter a note.
    noteSlider.addChangeListener(new NoteSliderChangeListener());
    noteSlider.setEnabled(false);
    p.add(noteSlider);

    noteTF = new JTextField(5);

    noteTF.setEditable(false);
    noteTF.setEnabled(true);
    noteTF.setText(Integer.toString(NOTE_DEFAULT));
    p.add(noteTF);

    noteTF.setEnabled(false);
    add(p, c);
  }

  /**
   * Writes the current sequence through the sequencer thread's synth; nothing happens while MIDI
   * is off.
   */
  protected void recordSequence() {
    if (!midiEnabled) {
      return;
    }
    seqSynthThread.getSeqSynth().writeSequence();
  }

  /**
   * After this, combo indices and instrument names follow the sound bank order, so saved
   * instrument names are matched by name, not index.
   */
  public void updateInstrumentList() {
    if (!midiEnabled) {
      return;
    }
    String[] instList = seqSynthThread.getSoundBank().getInstruments();
    instruments = instList;
    ComboBoxModel model = new DefaultComboBoxModel(instruments);
    instrumentComboBox.setModel(model);
  }

  /**
   * Switches all MIDI editing controls together, keeping them in step with the checkbox.
   */
  private void enableButtons(boolean setting) {
    autoAllButton.setEnabled(setting);
    advancedButton.setEnabled(setting);
    recordButton.setEnabled(setting);
    rememberButton.setEnabled(setting);
    selectedDotTF.setEnabled(setting);
    randomButton.setEnabled(setting);
    instrumentComboBox.setEnabled(setting);
    noteSlider.setEnabled(setting);
    noteTF.setEnabled(setting);
  }

  private Random random = new Random();

  /**
   * Returns a value in the inclusive range begin..end; the long arithmetic lets end - begin + 1
   * exceed the int range. Example: begin 40, end 60 gives range 21, fraction 0..20, result 40..60.
   */
  public int randomRangeValue(int begin, int end) {
    long range = (long) end - begin + 1;
    // Map a fraction between 0 and < 1 into the correct dot range
    long fraction = (long) (range * random.nextDouble());
    int retVal = (int) (fraction + begin);
    return retVal;
  }

  public void autoFillNoteSettings(String name) {
    if (!name.equals(selectedDotName)) {
      log.debug("mismatch : selectedDotTF " + name + " != selectedDotName " + selectedDotName);

      selectedDotName = name;
    }
    DotHelper dh = new DotHelper();
    Dot aDot = dh.dotFindByName(name);
    int note = NOTE_DEFAULT;
    int inst = 0;
    // Without full bounds, note is nextInt(126), giving 0..125, and the instrument index comes
    // from 0 to instruments.length - 2.
    if (noteRangeBegin != -1 && (noteRangeEnd != -1) && instRangeBegin != -1 && instRangeEnd != -1) {
      note = randomRangeValue(noteRangeBegin, noteRangeEnd);
      inst = randomRangeValue(instRangeBegin, instRangeEnd);
    } else {
      note = random.nextInt(126);
      inst = random.nextInt(instruments.length - 1);
    }
    aDot.setNote(note);
    if (inst >= instruments.length) {
      inst = instruments.length - 1; // the range may reach past the last instrument
    }
    aDot.setInstrument(instruments[inst]);
    // displayNoteSettings reads the name from selectedDotTF, not this method's argument, so during
    // autoAssignAllNotes the display shows the selected dot.
    displayNoteSettings(); // display changes immediately
  }

  /**
   * Draws new random settings for each destination entry in list order.
   */
  public void autoAssignAllNotes() {

    Iterator i = selectedSensorListIterator();

    while (i.hasNext()) {
      Object o = i.next();
      String dotIdStr = (String) o;
      autoFillNoteSettings(dotIdStr);
    }
  }

  /**
   * Inverse of displayNoteSettings: copies the slider value and the instrument name at the combo
   * index into the dot.
   */
  public void saveNoteSettings() {
    String name = selectedDotTF.getText();
    if (name == null) {
      return;
    }
    if (name.length() == 0) {
      return;
    }

    DotHelper dh = new DotHelper();
    Dot aDot = dh.dotFindByName(name);
    if (aDot == null) {
      log.error("dot data structure for name " + name + " is not found");
      return;
    }

    int note = noteSlider.getValue();
    int inst = instrumentComboBox.getSelectedIndex();
    String selectedInstrument = instruments[inst];
    aDot.setNote(note);
    aDot.setInstrument(selectedInstrument);
  }

  /**
   * Loads the selected dot into the editor: a negative note shows as 60, and a missing or unknown
   * instrument selects index 0.
   */
  public void displayNoteSettings() {
    String name = selectedDotTF.getText();
    if (name == null) {
      return;
    }
    if (name.length() == 0) {
      return;
    }

    DotHelper dh = new DotHelper();
    Dot aDot = dh.dotFindByName(name);
    if (aDot == null) {
      log.error("dot data structure for name " + name + " is not found");
      return;
    }
    int note = aDot.getNote();
    if (note < 0) {
      note = NOTE_DEFAULT;
    }

    String inst = aDot.getInstrument();
    int idx = 0; // first instrument is the default if not set
    // Check if the instrument is now set
    if (inst == null) {
      inst = Messages.getString("ModeBChartPanel.22");
    } else {
      idx = findInstrumentIndex(inst);
      if (idx < 0) {
        idx = 0; // not found
      }
    }

    // setValue fires NoteSliderChangeListener, which updates the note text field as well.
    noteSlider.setValue(note);
    instrumentComboBox.setSelectedIndex(idx);
  }

  /**
   * Linear search by name returning the first match, or -1 when absent.
   */
  public int findInstrumentIndex(String inst) {
    for (int i = 0; i < instruments.length; i++) {
      if (instruments[i].equals(inst)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Mirrors slider changes into noteTF; the type check ignores events from other sources.
   */
  public class NoteSliderChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      Object source = e.getSource();
      if (source instanceof JSlider) {
        JSlider sl = (JSlider) source;
        ModeBChartPanel.this.noteTF.setText(Integer.toString(sl.getValue()));
      }
    }
  }

  /**
   * Replaced on each draw; the MIDI checkbox and stopModeBChart enable or disable tracks for
   * exactly this list.
   */
  private ArrayList<Dot> dots = new ArrayList<Dot>(); // list generated from
  // dual list
  private SeqSynthThread seqSynthThread;

  private String selectedInstrument;
  private HashMap<Short, Dot> dotTable;
  private MainForm mf;

  /**
   * Creates the chart only once; later calls keep the existing instance and its state.
   */
  public void initModeBChart() {
    if (dotModeBChart != null) {
      log.debug("dot mode B chart exists. will not init again");
      return;
    }

    dotModeBChart = new DotModeBChart();
    log.debug("dot mode b chart initialized");

  }

  /**
   * Builds a fresh list from the destination names in list order, skipping dots already added (by
   * equals), and hands it to the chart.
   */
  public void populateModeBChart() {
    Iterator i = selectedSensorListIterator();

    dots = new ArrayList<Dot>();

    while (i.hasNext()) {

      Object o = i.next();

      String dotIdStr = (String) o;

      DotHelper dh = new DotHelper();
      Dot aDot = dh.dotFindByName(dotIdStr);
      log.debug("add to dot list for mode B chart : " + aDot.getDotIdStr());
      if (dots.contains(aDot)) {
        continue;
      }
      dots.add(aDot);
    }

    dotModeBChart.setDots(dots);

  }

  /**
   * Disables tracks only for the dots from the last draw, then hides the chart's pulse graph.
   */
  public void stopModeBChart() {
    if (midiEnabled) {
      seqSynthThread.disableDotTracks(dots);
    }
    dotModeBChart.getPulseGraphChart().setVisible(false);
  }

  /**
   * Maps the combo index into the instruments array and caches the name.
   */
  public String selectInstrument() {

    int i = instrumentComboBox.getSelectedIndex();

    selectedInstrument = instruments[i];

    log.debug("selected <" + selectedInstrument + ">");

    return selectedInstrument;
  }

  /**
   * Refreshes without clearing the destination, so chosen dots stay selected.
   */
  @Override
  public void refresh() {

    refreshSensorList(false);
  }

  /**
   * Resolves the main form lazily and caches it; returns null when the form, dual list or table
   * model is missing. Otherwise it collects every dot in the dot table that is neither a repeater
   * nor already in the destination.
   */
  public ArrayList<Dot> getDotList() {
    if (mf == null) {
      mf = Application.getGuiApplication().getMainForm();
    }
    if (mf == null) {
      return null;
    }
    TableModel tm = mf.getTableModel();
    if (sensorDualList == null) {
      log.error("sensor dual list is null");
      return null;
    }

    if (tm == null) {
      return null;
    }

    ArrayList<String> sList = new ArrayList<String>();
    ArrayList<Dot> dotList = new ArrayList<Dot>();
    for (final Dot dot : mf.getDotTable().values()) {
      String s = dot.getDotIdStr();
      if (sensorDualList.destinationContains(s)) {
        continue;
      }
      if (dot.isRepeater()) {
        continue;
      }
      dotList.add(dot);
      sList.add(s);
    }

    // Only the ids are sorted; the returned dot list keeps the dot table's iteration order.
    if (sList.size() > 0) {
      Collections.sort(sList);
      Object[] sa = sList.toArray();
      sensorDualList.addSourceElements(sa);
    }
    return dotList;

  }

  /**
   * The source list is cleared first because getDotList only appends; without this, each refresh
   * would add the same entries again.
   */
  public void refreshSensorList(boolean clearDestination) {
    sensorDualList.clearSourceListModel();
    if (clearDestination) {
      sensorDualList.clearDestinationListModel();
    }
    ArrayList<Dot> dotList = getDotList();
    if (midiEnabled) {
      seqSynthThread.addTracks(dotList);
    }

  }

  /**
   * Returns null when the dual list is missing; callers use the iterator without checking.
   */
  public Iterator selectedSensorListIterator() {
    if (sensorDualList == null) {
      log.error("sensor dual list is null");
      return null;
    }
    return sensorDualList.destinationIterator();
  }

  public DualListBox getSensorDualList() {
    return sensorDualList;
  }

  @Override
  public boolean update() {

    return false;
  }

  public DotModeBChart getDotModeBChart() {
    return dotModeBChart;
  }

  public void actionPerformed(ActionEvent e) {

  }
  
  
  public boolean isMidiEnabled() {
    return midiEnabled;
  }

  
  /**
   * Keeps the panel flag and the chart's flag in step; unlike enableMidi it does no MIDI setup.
   */
  public void setMidiEnabled(boolean midiEnabled) {
    this.midiEnabled = midiEnabled;
    if (dotModeBChart != null) {
      dotModeBChart.setMidiEnabled(midiEnabled);
    }
  }
 
  
  /**
   * Spring calls this after setting the bean's properties, so the panel's layout is built at that
   * point.
   */
  public void afterPropertiesSet() throws Exception {
    initialize();
  }
}

/*
 * Opens the graph chart window through GuiFixture for a dot of the apstub access point and checks
 * two of its panels. The mode B test turns MIDI on with a generated WAV file as soundbank and
 * charts one dot. It waits for that dot's note in the live sequence, then records to a MIDI file
 * and finds the note there. The mode D test switches the dot's mode, charts it and checks every X,
 * Y and Z sample against fixed ranges, and each test undoes its changes in a finally block.
 */
package com.tellanix.gui.view.chart;

import static org.junit.Assert.assertTrue;

import com.tellanix.GuiFixture;
import com.tellanix.gui.graphchart.DotModeDXYZChart;
import com.tellanix.gui.music.MidiFileOutputChooser;
import com.tellanix.gui.music.SeqSynthThread;
import com.tellanix.gui.music.SoundBankFileChooser;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Test;

import apstub.SimDot;

/** Tools > Graph Charts: the mode B chart played and recorded as MIDI, and the mode D XYZ chart. */
public class DotGraphChartFormTest {

	@Test
	public void modeBChartRecordedAsMidi() throws Exception {
		// With no mixer the MIDI steps cannot run, so the test fails here with a setup hint
		// instead of later.
		assertTrue("Java Sound has no output line (ALSA: pcm.!default { type null })", AudioSystem.getMixerInfo().length > 0);
		GuiFixture f = GuiFixture.connected("version=33");
		SimDot d = f.ap.radio.dots.get(0);
		DotGraphChartForm form = open(f, d);
		ModeBChartPanel panel = form.getModeBChartPanel();
		try {
			// MIDI on: no soundbank1.gm in the working directory, so the program asks for one (a sampled sound will do)
			File sound = new File(f.home, "soundbank1.gm");
			// 800 signed 8-bit samples at 8000 Hz mono make 0.1 s of sound; the sine has amplitude
			// 100 and a period of 8π, about 25 samples, so every value fits in a byte.
			byte[] wave = new byte[800];
			for (int i = 0; i < wave.length; i++)
				wave[i] = (byte) (100 * Math.sin(i / 4.0));
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wave), new AudioFormat(8000f, 8, 1, true, false),
					wave.length), AudioFileFormat.Type.WAVE, sound);
			GuiFixture.clickLater(GuiFixture.<AbstractButton>field(panel, "enableMidiCheckBox"));
			GuiFixture.choose(SoundBankFileChooser.class, sound);
			// The record button becoming enabled is taken as the sign that MIDI is on.
			GuiFixture.waitFor("MIDI on", () -> GuiFixture.<AbstractButton>field(panel, "recordButton").isEnabled());

			// the dot's arrivals play its note
			JList<?> source = GuiFixture.field(panel.getSensorDualList(), "sourceList");
			// Dots are listed by id as four upper-case hex digits, so an id of 0x2A shows as
			// "002A".
			GuiFixture.onEdt(() -> source.setSelectedValue(String.format("%04X", d.id), false));
			GuiFixture.press(form, "DualListBox.2");
			GuiFixture.waitFor("the dot chosen", () -> panel.getSensorDualList().getDestinationSize() == 1);
			GuiFixture.press(form, "ModeBChartPanel.3");
			SeqSynthThread synth = GuiFixture.field(panel, "seqSynthThread");
			// The expected key comes from the panel's own synth thread, so the check does not
			// depend on how ids map to notes.
			int note = synth.idToNote((short) d.id);
			GuiFixture.waitFor("the dot's note", () -> plays(synth.getSeqSynth().getSequence(), note));

			File mid = new File(f.home, "dots.mid");
			GuiFixture.press(form, "ModeBChartPanel.12");
			GuiFixture.choose(MidiFileOutputChooser.class, mid);
			String told = String.valueOf(GuiFixture.answer(null, JOptionPane.OK_OPTION));
			// The message shown after saving must end with the file's absolute path; told doubles
			// as the assertion message, so a mismatch shows it.
			assertTrue(told, told.endsWith(mid.getAbsolutePath()));
			assertTrue(plays(MidiSystem.getSequence(mid), note));
		} finally {
			GuiFixture.press(form, "ModeBChartPanel.5");
			GuiFixture.onEdt(() -> form.unrealize());
		}
	}

	@Test
	public void modeDChartShowsTheXyzSamples() throws Exception {
		GuiFixture f = GuiFixture.connected("version=33");
		SimDot d = f.ap.radio.dots.get(2);
		// Set before the window opens and set back to 101 in finally.
		d.mode = 103;
		DotGraphChartForm form = open(f, d);
		ModeDXYZChartPanel panel = form.getModeDXYZChartPanel();
		String name = String.format("%04X", d.id);
		try {
			GuiFixture.onEdt(() -> GuiFixture.find(GuiFixture.frame(form), JTabbedPane.class).setSelectedIndex(1));
			JList<?> sensors = GuiFixture.field(panel, "sensorList");
			GuiFixture.onEdt(() -> sensors.setSelectedValue(name, false));
			GuiFixture.press(form, "ModeDXYZChartPanel.6");
			GuiFixture.waitFor("the chart", () -> panel.getDotModeDXYZChart(name) != null);
			TimeSeriesCollection[] xyz = GuiFixture.field(panel.getDotModeDXYZChart(name), "datasets");
			// datasets holds the X, Y and Z collections in that order, as the loop below reads
			// them; the wait counts Z samples only.
			GuiFixture.waitFor("two reports charted", () -> xyz[2].getSeries(0).getItemCount() >= 16);
			// the stand-in's samples: X 100..103, Y -300..-285, Z 500..530 (700..730 while a vehicle is over the dot)
			int[][] ranges = { { 100, 103 }, { -300, -285 }, { 500, 730 } };
			GuiFixture.onEdt(() -> {
				for (int axis = 0; axis < 3; axis++) {
					TimeSeries s = xyz[axis].getSeries(0);
					for (int i = 0; i < s.getItemCount(); i++) {
						int v = s.getValue(i).intValue();
						// X and Y only need to fall in their range, while Z must also miss the
						// gap: 520 and 715 pass, but 600 fails because it is above 530 and below
						// 700.
						assertTrue(axis + ": " + v, v >= ranges[axis][0] && v <= ranges[axis][1] && (axis < 2 || v <= 530 || v >= 700));
					}
				}
			});
		} finally {
			d.mode = 101;
			GuiFixture.press(form, "ModeDXYZChartPanel.8");
			GuiFixture.onEdt(() -> {
				// The chart exists only if the sensor was charted, hence the null check before
				// dispose.
				DotModeDXYZChart left = panel.getDotModeDXYZChart(name);
				if (left != null)
					left.dispose();
				form.unrealize();
			});
		}
	}

	/** Tools > Graph Charts, once the dot is in the live list */
	private static DotGraphChartForm open(GuiFixture f, SimDot d) throws Exception {
		GuiFixture.waitFor("the dot in the list", () -> f.mainForm.getDotTable().containsKey((short) d.id));
		DotGraphChartForm form = f.mainForm.getGraphChartForm();
		GuiFixture.clickLater(GuiFixture.item(f.mainForm, "MainForm.52", "MainForm.72"));
		GuiFixture.waitFor("the chart window", () -> GuiFixture.frame(form).isShowing());
		return form;
	}

	/** a note-on of this key in the sequence */
	private static boolean plays(Sequence sequence, int note) {
		// Returns true at the first NOTE_ON short message, in any track, whose first data byte
		// (the key) equals note.
		for (Track t : sequence.getTracks())
			for (int i = 0; i < t.size(); i++) {
				MidiEvent e = t.get(i);
				if (e.getMessage() instanceof ShortMessage && ((ShortMessage) e.getMessage()).getCommand() == ShortMessage.NOTE_ON
						&& ((ShortMessage) e.getMessage()).getData1() == note)
					return true;
			}
		return false;
	}
}

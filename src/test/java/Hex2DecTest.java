/*
 * Runs the Hex2Dec MIDlet in MicroEmulator's headless launcher and checks its form, conversions,
 * alerts, lifecycle calls and debug output. Setup launches the MIDlet with in-memory record
 * storage, then waits for its form to become the current screen. A soft-key pick is simulated by
 * reading the form's command list through reflection and passing the command with the matching
 * label to the MIDlet's commandAction. Alerts are awaited the same way as the form, by polling the
 * display's current screen.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts Hex2Dec afresh in MicroEmulator's headless launcher and sends the form's own
 * commands to the MIDlet, as the form does when a soft key is picked.
 */
public class Hex2DecTest {

  private Hex2Dec midlet;
  private Display display;
  private Form    form;

  @Before
  public void start() throws Exception {
    // Lets AWT run without a screen; it must be set before the launcher starts.
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Hex2Dec"});
    // The launcher has started the MIDlet by now, so the bridge returns it, and later tests
    // compare against this instance.
    this.midlet = (Hex2Dec) MIDletBridge.getCurrentMIDlet();
    this.display = Display.getDisplay(this.midlet);
    this.form = (Form) shown(Form.class);
  }

  /** The current Displayable once it is of the given type; the host sets it a moment later. */
  private Displayable shown(Class<?> type) throws InterruptedException {
    // Polls at most 100 times at 50 ms, about five seconds; after that it returns whatever is
    // current, so a wrong type shows up as a ClassCastException in the caller.
    for (int i = 0; i < 100 && !type.isInstance(this.display.getCurrent()); i++) {
      Thread.sleep(50);
    }
    return this.display.getCurrent();
  }

  private Vector<?> commands() throws Exception {
    // getCommands is not public on Displayable, so it is reached by reflection, and setAccessible
    // must come before invoke.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    return (Vector<?>) getCommands.invoke(this.form);
  }

  private void press(String label) throws Exception {
    // Every command with the label is sent, not just the first; if no label matches, nothing is
    // sent and the test sees no change.
    for (Object command : commands()) {
      if (((Command) command).getLabel().equals(label)) {
        this.midlet.commandAction((Command) command, this.form);
      }
    }
  }

  private TextField field(int index) {
    // Index 0 is the hex field and index 1 the decimal field, as the first test checks.
    return (TextField) this.form.get(index);
  }

  private Alert alertAfter(String label) throws Exception {
    press(label);
    return (Alert) shown(Alert.class);
  }

  private void assertInputError(String label, String message) throws Exception {
    Alert alert = alertAfter(label);
    assertEquals("Input Error", alert.getTitle());
    assertEquals(message, alert.getString());
    // Input errors stay up for 4000 ms, four seconds, unlike About, which waits to be dismissed.
    assertEquals(4000, alert.getTimeout());
  }

  @Test
  public void startShowsTheFormWithItsFieldsAndCommands() throws Exception {
    assertEquals("Hex2Dec", this.form.getTitle());
    assertEquals("Hex: ", field(0).getLabel());
    assertEquals("Dec: ", field(1).getLabel());
    List<String> labels = new ArrayList<String>();
    for (Object command : commands()) {
      labels.add(((Command) command).getLabel());
    }
    assertEquals("[Hex->Dec, Dec->Hex, About, Exit]", labels.toString());
  }

  @Test
  public void hexToDecConvertsAndRejectsEmptyInput() throws Exception {
    field(0).setString("ff");
    press("Hex->Dec");
    assertEquals("255", field(1).getString());

    field(0).setString("");
    assertInputError("Hex->Dec", "Invalid Hex Number");
  }

  @Test
  public void decToHexGivesSignedLowercaseAndRejectsEmptyInput() throws Exception {
    field(1).setString("-255");
    press("Dec->Hex");
    assertEquals("-ff", field(0).getString());

    field(1).setString("");
    assertInputError("Dec->Hex", "Invalid Decimal Number");
  }

  @Test
  public void aboutShowsVersionMemoryAndPlatformUntilDismissed() throws Exception {
    Alert alert = alertAfter("About");
    // Memory is shown in thousands of bytes, so 8000000 bytes appear as 8000k; free memory changes
    // between calls and is only matched as digits.
    long total = Runtime.getRuntime().totalMemory() / 1000;
    assertEquals("About ", alert.getTitle());
    assertTrue(alert.getString(), alert.getString().matches("Hex2Dec v1\\.0\n\u00a9 Alex Sample 2004\n"
        + "Total Mem: " + total + "k\nFree Mem: \\d+k\nPlatform: "
        + System.getProperty("microedition.platform")));
    assertEquals(Alert.FOREVER, alert.getTimeout());
  }

  @Test
  public void exitReleasesTheDisplayAndReturnsToTheLauncher() throws Exception {
    press("Exit");
    // Once Exit has run, the bridge no longer holds this MIDlet.
    assertNotSame(this.midlet, MIDletBridge.getCurrentMIDlet());
    // exitCanvas throws a NullPointerException after the display is released, which these tests
    // use as the sign of that release.
    assertThrows(NullPointerException.class, this.midlet::exitCanvas);
  }

  @Test
  public void pauseKeepsTheFormAndDestroyReleasesTheDisplay() throws Exception {
    this.midlet.pauseApp();
    assertSame(this.form, this.display.getCurrent());
    this.midlet.destroyApp(true);
    assertThrows(NullPointerException.class, this.midlet::exitCanvas);
  }

  @Test
  public void exitCanvasPutsTheFormBackOverAnAlert() throws Exception {
    alertAfter("About");
    this.midlet.exitCanvas();
    // The switch back may land a moment later, so this waits for the form before comparing.
    assertSame(this.form, shown(Form.class));
  }

  @Test
  public void debugPrintsTheLine() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output is captured with autoflush, and the finally block restores System.out even if debug
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      Hex2Dec.debug("a line");
    } finally {
      System.setOut(out);
    }
    // The expected text ends with the platform line separator, as println writes it.
    assertEquals("a line" + System.lineSeparator(), printed.toString());
  }
}

/*
 * Runs as a MIDlet showing one form with a hex field and a decimal field, plus four commands that
 * all route through commandAction. Each conversion command parses one field and writes the result
 * into the other field. Parse failures show a timed error alert, and About shows the version,
 * memory and platform in an alert that stays until dismissed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/******************************************************************************
 *
 * Filename: Hex2Dec.java
 *
 * A simple application which converts between hex & decimal numbers
 *
 *****************************************************************************/


public class Hex2Dec extends MIDlet implements CommandListener {

  private static final boolean debug = true;
  private static final String strAppName = "Hex2Dec";
  private static final String strVersion = "v1.0";

  /**
   * Alert.setTimeout takes milliseconds, so this value gives four seconds.
   */
  private static final int iErrorTimeOut    = 4000;  // 4 seconds

  // UI
  private Display display;
  private Form    form;

  /**
   * commandAction tells commands apart by reference equality, so these exact instances must be the
   * ones added to the form.
   */
  private Command cmdConvHex2Dec = new Command("Hex->Dec", Command.SCREEN, 1);
  private Command cmdConvDec2Hex = new Command("Dec->Hex", Command.SCREEN, 1);
  private Command cmdExit        = new Command("Exit", Command.EXIT, 2);
  private Command cmdAbout       = new Command("About", Command.HELP, 2);

  /**
   * ANY lets the user type characters that are not hex digits, so validity is checked only when
   * parsing; 15 is the maximum length.
   */
  private TextField txtHex = new TextField("Hex: ", "", 15, TextField.ANY);
  /**
   * NUMERIC limits input to digits with an optional leading minus, but an empty field still fails
   * to parse.
   */
  private TextField txtDec = new TextField("Dec: ", "", 15, TextField.NUMERIC);

  /*************************************************************************/

  public Hex2Dec() {
    this.display = Display.getDisplay(this);
    this.form = new Form(Hex2Dec.strAppName);
    this.form.append(txtHex);
    this.form.append(txtDec);
    this.form.addCommand(cmdConvHex2Dec);
    this.form.addCommand(cmdConvDec2Hex);
    this.form.addCommand(cmdAbout);
    this.form.addCommand(cmdExit);
    // Without this registration, no command events would reach commandAction.
    this.form.setCommandListener(this);

  }


  /*************************************************************************/

  public void startApp()
      throws MIDletStateChangeException  {
    this.display.setCurrent(this.form);
  }

  /*************************************************************************/

  public void pauseApp() {

  }

  /*************************************************************************/

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException  {
    // Give up system resources and destory the MIDlet
    display.setCurrent(null);
    display = null;
  }

  /*************************************************************************/

  public void commandAction(Command command, Displayable displayable) {
    if (command == cmdExit) {
      // give up system resources & destroy the MIDlet
      display.setCurrent(null);
      display = null;
      this.notifyDestroyed();
    } else if (command == cmdAbout) {
      Runtime rt = Runtime.getRuntime();
      // Requesting a collection before reading freeMemory keeps uncollected garbage from lowering
      // the free figure. The figures are divided by 1000, not 1024, so 2048000 bytes shows as
      // 2048k.
      rt.gc();
      long freeMemory = rt.freeMemory();
      long totalMemory = rt.totalMemory();


      // Get the about string
      String strInfo = Hex2Dec.strAppName + " " + Hex2Dec.strVersion + "\n" +
                                  "\u00a9 Alex Sample 2004" + "\n" +
				  "Total Mem: " + (totalMemory / 1000) + "k" + "\n" +
				  "Free Mem: " + (freeMemory / 1000) + "k" + "\n" +
                                  "Platform: " + System.getProperty("microedition.platform");

      // Show about info
      Alert al = new Alert("About ", strInfo , null, AlertType.INFO);
      // setCurrent with a single Alert returns to the form once the alert is dismissed.
      al.setTimeout(Alert.FOREVER);
      display.setCurrent(al);

    } else if (command == cmdConvHex2Dec) {
      try {
        String s = this.txtHex.getString();
        // Radix 16 accepts either letter case and a leading minus, so "ff" gives 255 and "-1A"
        // gives -26. Values above int range, such as "80000000", throw and show the error alert.
        int i = Integer.parseInt(s, 16);
        this.txtDec.setString(Integer.toString(i));
      } catch (NumberFormatException ne) {
        Alert al = new Alert("Input Error", "Invalid Hex Number", null, AlertType.ERROR);
        al.setTimeout(Hex2Dec.iErrorTimeOut);
        display.setCurrent(al);
      }

    } else if (command == cmdConvDec2Hex) {
      try {
        String s = this.txtDec.getString();
        int i = Integer.parseInt(s);
        // Output is lowercase and signed rather than two's complement, so 255 gives "ff" and -26
        // gives "-1a".
        this.txtHex.setString(Integer.toString(i, 16));
      } catch (NumberFormatException ne) {
        Alert al = new Alert("Input Error", "Invalid Decimal Number", null, AlertType.ERROR);
        al.setTimeout(Hex2Dec.iErrorTimeOut);
        display.setCurrent(al);
      }
    }
  }

  /*************************************************************************/

  public void exitCanvas() {

    // Makes the conversion form the current screen again.
    display.setCurrent(this.form);
  }

  /*************************************************************************/

  public static final void debug(String string) {

    // The flag is a constant true, so every call prints to standard output.
    if (Hex2Dec.debug == true) {
      System.out.println(string);
    }
  }

  /*************************************************************************/

}

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test support: MicroEmulator's J2SE device without a window, so lcdui images, fonts and graphics work in unit tests,
 * an in-memory record store, and application properties a test may set. platformRequest only records the URL.
 */
public final class Phone {
	/**
	 * Set only once start has run to the end, so a failed start leaves it false and the next call
	 * tries again.
	 */
	private static boolean ready;
	/**
	 * Static and shared by every test in the JVM: a property one test sets stays set for the tests
	 * after it.
	 */
	public static final Hashtable properties = new Hashtable();
	public static String requested;
	private static final MemoryRecordStoreManager records = new MemoryRecordStoreManager();

	/** Installs the device once and starts the game's engine (fonts, image store, back buffer) as GameMidlet.run does. */
	public static synchronized void start() throws Exception {
		if (ready) {
			return;
		}
		// This has to be set before the J2SE device first touches AWT, because the headless mode
		// is read only once, when AWT starts.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			// The context's own platformRequest ignores the URL. Only the bridge's version below
			// stores it in requested.
			public boolean platformRequest(String url) { return false; }
		};
		// DeviceFactory.setDevice must come before any lcdui Image or Font is made, and the bridge
		// must be in place before records.init.
		DeviceImpl device = DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
		DeviceFactory.setDevice(device);
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() { return records; }
			public Launcher getLauncher() { return null; }
			public String getAppProperty(String key) { return (String) properties.get(key); }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext midletContext) { }
			public void destroyMIDletContext(MIDletContext midletContext) { }
			// In MIDP, 1 means allowed, so every permission check passes.
			public int checkPermission(String permission) { return 1; }
			// Returns false after noting the URL, so a test reads requested to see what the game
			// asked to open.
			public boolean platformRequest(String url) { requested = url; return false; }
		});
		// Reads back the emulator set just above, so the record manager works against this bridge.
		records.init(MIDletBridge.getMicroEmulator());
		ready = true;
	}

	public static Image canvas() {
		// Portrait 240x400. The game draws landscape and turns the picture onto this size.
		return Image.createImage(240, 400);
	}

	/** An empty scene table wired to a new game context as GameApp.init wires it; make scenes after it, they take the context. */
	public static GameApp sceneTable() {
		GameApp table = new GameApp();
		table.indexPool = new InputState();
		table.timer = new Allocator();
		// Replaces any context a previous test left in the static GameApp.canvas.
		GameApp.canvas = new GameContext();
		GameApp.canvas.scene = table;
		// The same objects as the table's indexPool and timer, so commands and loads queued
		// through GameApp.canvas are seen through the table.
		GameApp.canvas.renderer = table.indexPool;
		GameApp.canvas.hud = table.timer;
		return table;
	}
}

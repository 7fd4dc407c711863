/*
 * Base class for the UI tests: before each test it opens a shell on the shared display and fills a
 * fresh e4 context with proxy services that log events and shown parts; after each test it
 * disposes both and checks that every queued dialog answer was used. Subclasses queue button
 * answers before the code that opens modal dialogs, search the widget tree for controls, pump
 * events while waiting, and make and measure clips with the ffmpeg and ffprobe commands, found on
 * the PATH.
 */
package com.brametix.videocutjoin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.core.service.IAMPartService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the parts on a real SWT display with the services that the e4 host would inject: posted events and
 * showPart calls are recorded, and modal dialogs are answered by pressing their buttons.
 */
public abstract class UiTestSupport {
	/**
	 * Created by the thread that loads the class, which becomes the UI thread for all tests.
	 */
	protected static final Display display = Display.getDefault();
	protected Shell shell;
	protected IEclipseContext context;
	/**
	 * Each entry is the argument array of one post or send call: topic first, then data.
	 */
	protected final List<Object[]> posted = new ArrayList<>();
	protected final List<Object> shownParts = new ArrayList<>();
	/** The texts of the dialogs answered so far. */
	protected final List<String> dialogs = new ArrayList<>();
	/**
	 * Button texts still to press, head first.
	 */
	private final Deque<String> answers = new ArrayDeque<>();

	@TempDir
	protected Path dir;

	@BeforeEach
	void openShell() {
		shell = new Shell(display);
		shell.setSize(1000, 700);
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		shell.open();
		context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(Shell.class, shell);
		// An empty model part, which a subclass can fill, as VideoMergeJobsTest does with
		// setObject.
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		context.set(IEventBroker.class, proxy(IEventBroker.class, (method, args) -> {
			if (method.equals("post") || method.equals("send")) {
				posted.add(args);
			}
			// Returns true for every call, including those with a boolean result.
			return true;
		}));
		// The part service is given as a lambda that records only the entity to show.
		context.set(IAMPartService.class, (from, entity, activate) -> shownParts.add(entity));
		context.set(ESelectionService.class, proxy(ESelectionService.class, (method, args) -> null));
		context.set(EMenuService.class, proxy(EMenuService.class, (method, args) -> null));
		// Runs work on the real display; showBusyWhile runs the work at once on the calling
		// thread.
		context.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				display.syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable) {
				display.asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread) {
				return display.getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				runnable.run();
			}

			@Override
			protected boolean dispatchEvents() {
				return display.readAndDispatch();
			}
		});
	}

	@AfterEach
	void closeShell() {
		// Leftover answers are copied and cleared before disposal, so the timer stops and the
		// context and shell are disposed even when the assertion then fails.
		List<String> notShown = List.copyOf(answers);
		answers.clear();
		context.dispose();
		shell.dispose();
		assertTrue(notShown.isEmpty(), "dialogs not shown: " + notShown);
	}

	interface Handler {
		Object handle(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, method, args) -> {
					Object result = handler.handle(method.getName(), args);
					return result == null && method.getReturnType() == boolean.class ? false : result;
				});
	}

	protected List<Object> postedOn(String topic) {
		// The data of every post or send on the topic, in call order.
		return posted.stream().filter(p -> p[0].equals(topic)).map(p -> p[1]).toList();
	}

	/**
	 * The next dialogs shown are answered with these buttons, in order; their texts go to dialogs.
	 */
	protected void answer(String... buttons) {
		answers.addAll(List.of(buttons));
		// A modal dialog blocks the test inside its own event loop, so answers are pressed by a
		// timer that runs in that loop every 50 ms.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					// Skips the test's own shell; each other visible shell is tried with the head
					// answer, which is removed only once a button matched.
					if (s != shell && !s.isDisposed() && s.isVisible() && !answers.isEmpty() && press(s, answers.peek())) {
						answers.poll();
					}
				}
				if (!answers.isEmpty()) {
					// Keeps polling until every answer is used; leftovers fail the test in
					// closeShell.
					display.timerExec(50, this);
				}
			}
		});
	}

	private boolean press(Composite comp, String text) {
		for (Control c : comp.getChildren()) {
			// Mnemonic markers are dropped, so a button labelled "&OK" matches "OK".
			if (c instanceof Button b && b.getText().replace("&", "").equals(text)) {
				// Texts are taken before the press, since the press can close and dispose the
				// dialog.
				dialogs.add(texts(c.getShell()));
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (c instanceof Composite child && press(child, text)) {
				return true;
			}
		}
		return false;
	}

	private static String texts(Composite comp) {
		// Builds the shell title followed by each label as " text" and each button as " [text]",
		// depth first, e.g. "Title message [OK]".
		StringBuilder sb = new StringBuilder(comp instanceof Shell s ? s.getText() : "");
		for (Control c : comp.getChildren()) {
			sb.append(c instanceof Label l ? " " + l.getText() : c instanceof Button b ? " [" + b.getText() + "]" : "").append(c instanceof Composite child ? texts(child) : "");
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> all(Composite comp, Class<T> type) {
		// Does not look inside a control that already matches; results come in depth-first child
		// order.
		List<Object> found = new java.util.ArrayList<>();
		for (Control c : comp.getChildren()) {
			if (type.isInstance(c)) {
				found.add(c);
			} else if (c instanceof Composite child) {
				found.addAll(all(child, type));
			}
		}
		return (List<T>) found;
	}

	protected static <T> T find(Composite comp, Class<T> type) {
		// Throws IndexOutOfBoundsException when nothing matches.
		return all(comp, type).get(0);
	}

	protected static Button button(Composite comp, String text) {
		// Matches the text exactly, mnemonic markers included, and throws NoSuchElementException
		// when no button has it.
		return all(comp, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
	}

	protected static void waitUntil(BooleanSupplier condition) {
		// Fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// When no event is pending, a 20 ms timer wakes sleep so the condition is checked
			// again even if nothing else happens.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
	}

	/**
	 * An H.264/AAC test clip of the given seconds, with a key frame every second.
	 */
	protected static File makeVideo(Path folder, String name, int seconds) throws Exception {
		File file = folder.resolve(name).toFile();
		// Builds video from the lavfi test pattern at 160x120 and 25 fps plus a sine tone; -g 25
		// at 25 fps gives the one-second key frame interval, and -shortest ends at the shorter
		// stream.
		exec("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=25",
				"-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-g", "25", "-c:a", "aac", "-shortest",
				file.getPath());
		return file;
	}

	/** The duration of the video stream. */
	protected static double durationOf(File file) throws Exception {
		// csv=p=0 prints only the value, which is parsed after trimming the line break.
		return Double.parseDouble(exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=duration",
				"-of", "csv=p=0", file.getPath()).trim());
	}

	private static String exec(String... command) throws IOException, InterruptedException {
		// Merging stderr into stdout and reading all of it before waitFor keeps the process from
		// blocking on a full pipe; the output becomes the failure message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor() == 0, out);
		return out;
	}

	protected static Path trashDir() {
		// The same location FileUtil.trash writes to, the real trash of the user running the
		// tests.
		return Path.of(System.getProperty("user.home"), ".local", "share", "Trash");
	}

	protected static boolean inTrash(String name) {
		// True only when both the stored file and its .trashinfo record exist.
		return Files.exists(trashDir().resolve("files").resolve(name)) && Files.exists(trashDir().resolve("info").resolve(name + ".trashinfo"));
	}
}

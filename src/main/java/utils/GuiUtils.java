/*
 * Static Swing helpers for a desktop application: a lock file that limits the program to one
 * running instance, localized modal message and question dialogs, file open, save and directory
 * choosers, window placement and relative-path formatting. Each public dialog method passes its
 * owner through checkParentWindow, which puts a temporary visible 0x0 frame in place of a null or
 * hidden owner. It then runs a private routine, and closeCreatedWindow disposes only that
 * temporary frame afterwards. Every button dialog goes through dialogRut, which stores the clicked
 * button as the option pane's initial value and returns it once the modal dialog closes. Button
 * and message texts follow the shared static language, which setLanguage changes for all later
 * calls.
 */
package utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;

public class GuiUtils {

	/**
	 * Ends the JVM with exit code -1 after an error dialog if the lock cannot be taken. On success
	 * it returns normally, and the lock then lasts until shutdown. The language-specific message
	 * depends on setLanguage having been called before this point.
	 */
	public static void checkApplicationAlreadyRunning(String lockFileName) {
		if (lockFileName == null) {
			throw new NullPointerException();
		}
		try {
			final File file = new File(lockFileName);
			final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// tryLock returns null without blocking when another process holds the lock. If this
			// same JVM already holds it, the library throws OverlappingFileLockException instead,
			// and that case ends in the catch below with the "Unable to create" message.
			final FileLock fileLock = randomAccessFile.getChannel().tryLock();
			if (fileLock != null) {
				// The hook captures the lock, stream and file, so they stay referenced for the
				// whole run. At shutdown it releases the lock, closes the stream and deletes the
				// file. Any failure there is swallowed so that exit is not disturbed.
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						try {
							fileLock.release();
							randomAccessFile.close();
							file.delete();
						} catch (Exception ex) {
						}
					}
				});
			} else {
				String mes;
				switch (_language) {
				case SLOVAK:
					mes = "Aplik\u00e1cia je u\u017e spusten\u00e1";
					break;
				case DEUTSCH:
					mes = "Programm l\u00e4uft schon";
					break;
				default:
					mes = "Application is already running";
					break;
				}
				// The owner is null, so checkParentWindow gives the dialog a temporary frame. The
				// process exits only after the user closes the dialog.
				errorMessage(null, mes, getTextError());
				System.exit(-1);
			}
		} catch (Exception ex) {
			errorMessage(null, "Unable to create and/or lock file '" + lockFileName + "'", getTextError());
			System.exit(-1);
		}
	}

	/**
	 * Same locking as checkApplicationAlreadyRunning, but the caller decides what to do: true
	 * means this process now holds the lock until shutdown, and false means another process holds
	 * it. I/O errors propagate to the caller instead of ending the process.
	 */
	public static boolean tryToSetApplicationLock(String lockFileName) throws IOException {
		if (lockFileName == null) {
			throw new NullPointerException();
		}
		final File file = new File(lockFileName);
		final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		final FileLock fileLock = randomAccessFile.getChannel().tryLock();
		if (fileLock != null) {
			// Installed only when the lock is acquired, so a false result leaves no hook and never
			// deletes the other instance's file.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					try {
						fileLock.release();
						randomAccessFile.close();
						file.delete();
					} catch (Exception ex) {
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	// checks if window is at least partly visible
	public static boolean isWindowOnScreen(Rectangle windowPosition) {
		// Empty or negative sizes count as off screen. Only the primary screen size from the
		// default toolkit is considered.
		if (windowPosition.width <= 0 || windowPosition.height <= 0) {
			return false;
		} else {
			// Horizontally any overlap counts. Vertically, only a band from y to y + 20 has to
			// reach below the top edge. For example, y = -15 passes because -15 + 20 = 5 > 0,
			// while y = -25 fails.
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			return windowPosition.x < screen.width && windowPosition.x + windowPosition.width > 0
					&& windowPosition.y < screen.height && windowPosition.y + 20 > 0;
		}
	}

	// check that no directory of the working directory path ends with "!"
	public static void checkApplicationPath() {
		// Walks from the working directory up to the root, checking each directory name. The
		// thrown exception is caught just below, so a matching path is reported in a dialog and
		// the process exits with -1.
		try {
			File f = new File(System.getProperty("user.dir"));
			while (f != null) {
				if (f.getName().endsWith("!")) {
					throw new RuntimeException("Application path cannot contain directory which ends with '!'");
				}
				f = f.getParentFile();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			errorMessage(ex);
			System.exit(-1);
		}
	}

	/**
	 * Get relative path from user directory
	 */
	public static String getRelativePath(File file) {
		// The absolute form of "." ends in a "." element, so its parent is the working directory
		// itself.
		return getRelativePath(file, new File(".").getAbsoluteFile().getParentFile());
	}

	/**
	 * Walks upward from the absolute file, collecting each element until pathBase is reached. The
	 * collected names are then joined in reverse with the platform separator. Example: file
	 * /home/u/app/data/x.txt and base /home/u/app give the list [x.txt, data] and the result
	 * "data/x.txt". A file that equals the base gives an empty string. A file outside the base
	 * gives its absolute path. A null file gives null.
	 */
	public static String getRelativePath(File file, File pathBase) {
		File f;
		if (file == null) {
			return null;
		} else if (file.isAbsolute()) {
			f = file;
		} else {
			f = file.getAbsoluteFile();
		}
		// Guards the walk: it stops when a parent's path is not shorter than the previous one, so
		// the loop cannot run forever even if getParentFile does not shrink the path.
		int lastPathLength = Integer.MAX_VALUE;
		List<File> list = new LinkedList<File>();
		boolean isSubpath = false;
		while (true) {
			// File.equals compares abstract paths, so pathBase has to be given in the same
			// absolute form as the file for a match to be found.
			if (f.equals(pathBase)) {
				isSubpath = true;
				break;
			}
			list.add(f);
			f = f.getParentFile();
			if (f == null || f.getAbsolutePath().length() >= lastPathLength) {
				break;
			}
			lastPathLength = f.getAbsolutePath().length();
		}
		if (isSubpath) {
			int count = list.size();
			StringBuilder sb = new StringBuilder();
			for (int i = count - 1; i >= 0; i--) {
				if (sb.length() != 0) {
					sb.append(File.separator);
				}
				sb.append(list.get(i).getName());
			}
			return sb.toString();
		} else {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Centers the child over the parent rectangle. Example: parent (100, 100, 800, 600) and child
	 * 400x300 give x = 100 + (800 - 400) / 2 = 300 and y = 100 + (600 - 300) / 2 = 250.
	 */
	public static Point centerWindow(Dimension screenSize, Rectangle parent, Dimension childDim) {
		int x = parent.x + (parent.width - childDim.width) / 2;
		int y = parent.y + (parent.height - childDim.height) / 2;

		// If the dialog doesn't fit on the screen, it is centered on the screen,
		// or placed at the top left corner if the parent already is the whole screen.
		if (x < 0 || y < 0 || x + childDim.width > screenSize.width || y + childDim.height > screenSize.height) {
			if (parent.x == 0 && parent.y == 0 && parent.width == screenSize.width
					&& parent.height == screenSize.height) {
				return new Point(0, 0);
			} else {
				return centerWindow(childDim);
			}
		} else {
			return new Point(x, y);
		}
	}

	/**
	 * Center dialog on screen
	 */
	public static Point centerWindow(Dimension dim) {
		// Uses only the primary screen size as both the screen and the parent rectangle.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return centerWindow(screen, new Rectangle(0, 0, screen.width, screen.height), dim);
	}

	public static Point centerWindow(int width, int height) {
		return centerWindow(new Dimension(width, height));
	}

	/**
	 * Show a modal yes/no question and return the answer.
	 */
	public static boolean yesNoQuestion(Window owner, Object question, String title, boolean defaultAnswer) {
		// The temporary owner, if one was created, is disposed only after the modal dialog
		// returns, so it stays alive while the user answers.
		Window newOwner = checkParentWindow(owner, title);
		boolean res = yesNoDialog(newOwner, question, title, JOptionPane.QUESTION_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Show a modal ok/cancel question and return the answer.
	 */
	public static boolean okCancelQuestion(Window owner, Object question, String title, boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = okCancelDialog(newOwner, question, title, JOptionPane.QUESTION_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * iconType is a JOptionPane message type constant and selects the icon shown. Closing the
	 * window or pressing Escape counts as No.
	 */
	public static boolean yesNoUserDefined(Window owner, Object question, String title, int iconType,
			boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = yesNoDialog(newOwner, question, title, iconType, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Show a modal warning question and return the answer.
	 */
	public static boolean yesNoWarning(Window owner, Object question, String title, boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = yesNoDialog(newOwner, question, title, JOptionPane.WARNING_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Show a modal ok/cancel warning question and return the answer.
	 */
	public static boolean okCancelWarning(Window owner, Object question, String title, boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = okCancelDialog(newOwner, question, title, JOptionPane.WARNING_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * defaultAnswer 1 preselects Yes, 0 preselects No, and any other value preselects Cancel. The
	 * result is 1 for Yes, 0 for No and 2 for Cancel, Escape or closing the window.
	 */
	public static int yesNoCancelQuestion(Window owner, Object question, String title, int defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		int res = yesNoCancelDialog(newOwner, question, title, JOptionPane.QUESTION_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	public static int yesNoCancelWarning(Window owner, Object message, String title, int defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		int res = yesNoCancelDialog(newOwner, message, title, JOptionPane.WARNING_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * A single OK button serves as default answer and close answer at once, so any way of
	 * dismissing the dialog ends the same. Its label is the literal "OK" and does not go through
	 * getTextOk.
	 */
	public static void userDefinedMessage(Window owner, Object message, String title, int messageType) {
		Window newOwner = checkParentWindow(owner, title);
		Dimension dim = new Dimension(80, 23);
		final JButton btnOK = new JButton("OK");
		btnOK.setPreferredSize(dim);
		prepareButton(btnOK);
		Object[] answers = new Object[] { btnOK };
		dialogRut(newOwner, message, title, messageType, answers, btnOK, btnOK);
		closeCreatedWindow(owner, newOwner);
	}

	public static void infoMessage(Window owner, Object message, String title) {
		userDefinedMessage(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void warningMessage(Window owner, Object message, String title) {
		userDefinedMessage(owner, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void errorMessage(Window owner, Object message, String title) {
		userDefinedMessage(owner, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void errorMessage(Window owner, Throwable ex) {
		// Falls back to the exception's simple class name when it carries no message. The title is
		// the localized error word.
		errorMessage(owner, ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage(), getTextError());
	}

	public static void errorMessage(Throwable ex) {
		errorMessage(null, ex);
	}

	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File openFileDialog(Window owner, String title, String openButton, String extension,
			String extensionDescription, File path, File defaultFile) {
		return openFileDialog(owner, title, openButton, new String[] { extension }, extensionDescription, path,
				defaultFile);
	}

	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File openFileDialog(Window owner, String title, String openButton, String[] extensions,
			String extensionDescription, File path, File defaultFile) {
		// The default file is wrapped in a one-element list, which may hold null.
		// openFileDialogRut treats a null first element as no default.
		Window newOwner = checkParentWindow(owner, title);
		List<File> defaultFiles = new ArrayList<File>(1);
		defaultFiles.add(defaultFile);
		List<File> res = openFileDialogRut(newOwner, title, openButton, false,
				createFileFilter(extensions, extensionDescription), path, defaultFiles);
		closeCreatedWindow(owner, newOwner);
		// In single-selection mode a confirmed dialog yields a one-element list, so get(0) is the
		// chosen file.
		return res == null ? null : res.get(0);
	}

	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File openFileDialog(Window owner, String title, String openButton, FileFilter filter, File path,
			File defaultFile) {
		Window newOwner = checkParentWindow(owner, title);
		List<File> defaultFiles = new ArrayList<File>(1);
		defaultFiles.add(defaultFile);
		List<File> res = openFileDialogRut(newOwner, title, openButton, false, filter, path, defaultFiles);
		closeCreatedWindow(owner, newOwner);
		return res == null ? null : res.get(0);
	}

	/**
	 * Returns the selected files. If selection is cancelled, null is returned.
	 */
	public static List<File> openFilesDialog(Window owner, String title, String openButton, String extension,
			String extensionDescription, File path, List<File> defaultFiles) {
		return openFilesDialog(owner, title, openButton, new String[] { extension }, extensionDescription, path,
				defaultFiles);
	}

	/**
	 * Returns the selected files. If selection is cancelled, null is returned.
	 */
	public static List<File> openFilesDialog(Window owner, String title, String openButton, String[] extensions,
			String extensionDescription, File path, List<File> defaultFiles) {
		Window newOwner = checkParentWindow(owner, title);
		List<File> res = openFileDialogRut(newOwner, title, openButton, true,
				createFileFilter(extensions, extensionDescription), path, defaultFiles);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Returns the selected files. If selection is cancelled, null is returned.
	 */
	public static List<File> openFilesDialog(Window owner, String title, String openButton, FileFilter filter,
			File path, List<File> defaultFiles) {
		Window newOwner = checkParentWindow(owner, title);
		List<File> res = openFileDialogRut(newOwner, title, openButton, true, filter, path, defaultFiles);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File saveFileDialog(Window owner, String title, String saveButton, String extension,
			String extensionDescription, File path, File defaultFile) {
		// The single extension and description become one-element arrays, so exactly one filter is
		// built and offered.
		return saveFileDialog(owner, title, saveButton, new String[] { extension }, new String[] { extensionDescription },
				path, defaultFile);
	}
	
	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File saveFileDialog(Window owner, String title, String saveButton, String[] extensions,
			String[] extensionDescriptions, File path, File defaultFile) {
		return saveFileDialog(owner, title, saveButton, createFileFilters(extensions, extensionDescriptions), path,
				defaultFile);
	}

	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File saveFileDialog(Window owner, String title, String saveButton, FileFilterWithExtension filter,
			File path, File defaultFile) {
		return saveFileDialog(owner, title, saveButton, new FileFilterWithExtension[] { filter }, path, defaultFile);
	}	
	
	/**
	 * Returns the selected file. If selection is cancelled, null is returned.
	 */
	public static File saveFileDialog(Window owner, String title, String saveButton, FileFilterWithExtension[] filters,
			File path, File defaultFile) {
		Window newOwner = checkParentWindow(owner, title);
		File res = saveFileDialogRut(newOwner, title, saveButton, filters, path, defaultFile);
		closeCreatedWindow(owner, newOwner);
		return res;
	}
	
	/**
	 * Returns the selected directory. If selection is cancelled, null is returned.
	 */
	public static File selectDirectoryDialog(Window owner, String title, String openButton, File path) {
		Window newOwner = checkParentWindow(owner, title);
		// Only the temporary owner created here is disposed afterwards. Its return value decides
		// that, not which window the chooser was attached to.
		File res = selectDirectoryDialogRut(owner, title, openButton, path);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Builds an undecorated 0x0 frame centered on the screen and shows it. It serves as a visible
	 * owner that carries the title and icon. DO_NOTHING_ON_CLOSE keeps it alive until
	 * closeCreatedWindow disposes it.
	 */
	public static Window createInvisibleWindow(String title, Image icon) {
		JFrame w = new JFrame(title);
		w.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		w.setIconImage(icon);
		w.setUndecorated(true);
		Dimension dim = new Dimension(0, 0);
		w.setPreferredSize(dim);
		java.awt.Point center = centerWindow(dim);
		w.setBounds(center.x, center.y, dim.width, dim.height);
		w.pack();
		w.setVisible(true);
		return w;
	}

	/**
	 * Changes a single static shared by every later dialog and text lookup in this class, across
	 * all threads and windows.
	 */
	public static void setLanguage(Languages language) {
		_language = language;
	}
	
	public static Languages getLanguage() {
		return _language;
	}

	/**
	 * Each text getter maps the current language to a fixed string, and ENGLISH falls through to
	 * the default branch.
	 */
	public static String getTextError() {
		switch (_language) {
		case SLOVAK:
			return "Chyba";
		case DEUTSCH:
			return "Fehler";
		case ENGLISH:
		default:
			return "Error";
		}
	}

	public static String getTextNo() {
		switch (_language) {
		case SLOVAK:
			return "Nie";
		case DEUTSCH:
			return "Nein";
		case ENGLISH:
		default:
			return "No";
		}
	}

	public static String getTextYes() {
		switch (_language) {
		case SLOVAK:
			return "\u00c1no";
		case DEUTSCH:
			return "Ja";
		case ENGLISH:
		default:
			return "Yes";
		}
	}

	public static String getTextOk() {
		switch (_language) {
		case SLOVAK:
			return "OK";
		case DEUTSCH:
			return "OK";
		case ENGLISH:
		default:
			return "OK";
		}
	}

	public static String getTextCancel() {
		switch (_language) {
		case SLOVAK:
			return "Storno";
		case DEUTSCH:
			return "Abbruch";
		case ENGLISH:
		default:
			return "Cancel";
		}
	}

	public static String getTextOverwrite() {
		switch (_language) {
		case SLOVAK:
			return "Prep\u00edsa\u0165 existuj\u00faci s\u00fabor?";
		case DEUTSCH:
			return "Existierende Datei \u00fcberschreiben?";
		case ENGLISH:
		default:
			return "Overwrite existing file?";
		}
	}

	public static String getTextOverwriteTitle() {
		switch (_language) {
		case SLOVAK:
			return "Prep\u00edsa\u0165 s\u00fabor?";
		case DEUTSCH:
			return "Datei \u00fcberschreiben?";
		case ENGLISH:
		default:
			return "Overwrite file?";
		}
	}

	/**
	 * When the owner is neither a Frame nor a Dialog, including null, a new hidden JFrame is
	 * created just to own the dialog.
	 */
	private static JDialog getDialog(Window owner, String title, boolean modal) {
		JDialog dialog;
		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner, title, modal);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, title, modal);
		} else {
			dialog = new JDialog(new JFrame("Null or unrecognized parent"), title, modal);
		}
		return dialog;
	}

	private static boolean yesNoDialog(Window owner, Object message, String title, int messageType,
			boolean defaultAnswer) {
		Dimension dim = new Dimension(80, 23);
		final JButton btnYes = new JButton(getTextYes());
		btnYes.setPreferredSize(dim);
		prepareButton(btnYes);
		final JButton btnNo = new JButton(getTextNo());
		btnNo.setPreferredSize(dim);
		prepareButton(btnNo);
		Object[] answers = new Object[] { btnYes, btnNo };
		// Close and Escape always map to No, whichever button is preselected, so the caller only
		// gets true when Yes was chosen.
		Object res = dialogRut(owner, message, title, messageType, answers, defaultAnswer ? btnYes : btnNo, btnNo);
		return res == btnYes;
	}

	private static int yesNoCancelDialog(Window owner, Object message, String title, int messageType,
			int defaultAnswer) {
		Dimension dim = new Dimension(80, 23);
		final JButton btnYes = new JButton(getTextYes());
		btnYes.setPreferredSize(dim);
		prepareButton(btnYes);
		final JButton btnNo = new JButton(getTextNo());
		btnNo.setPreferredSize(dim);
		prepareButton(btnNo);
		final JButton btnCancel = new JButton(getTextCancel());
		btnCancel.setPreferredSize(dim);
		prepareButton(btnCancel);
		Object[] answers = new Object[] { btnYes, btnNo, btnCancel };
		JButton defaultButton;
		// Any value other than 1 or 0, including negatives, makes Cancel the preselected button.
		switch (defaultAnswer) {
		case 1:
			defaultButton = btnYes;
			break;
		case 0:
			defaultButton = btnNo;
			break;
		default:
			defaultButton = btnCancel;
			break;
		}
		Object res = dialogRut(owner, message, title, messageType, answers, defaultButton, btnCancel);
		if (res == btnYes) {
			return 1;
		} else if (res == btnNo) {
			return 0;
		} else {
			return 2;
		}
	}

	private static boolean okCancelDialog(Window owner, Object message, String title, int messageType,
			boolean defaultAnswer) {
		Dimension dim = new Dimension(80, 23);
		final JButton btnOk = new JButton(getTextOk());
		btnOk.setPreferredSize(dim);
		prepareButton(btnOk);
		final JButton btnCancel = new JButton(getTextCancel());
		btnCancel.setPreferredSize(dim);
		prepareButton(btnCancel);
		Object[] answers = new Object[] { btnOk, btnCancel };
		Object res = dialogRut(owner, message, title, messageType, answers, defaultAnswer ? btnOk : btnCancel,
				btnCancel);
		return res == btnOk;
	}
	
	/**
	 * Runs a modal dialog and returns the chosen button. The pane's initial value holds the
	 * current selection: arrow keys, Tab and button clicks move it, Escape and window closing set
	 * it to onCloseAnswer, and Enter or Space close the dialog keeping it. Because prepareButton
	 * makes the buttons unfocusable, the keys reach the dialog's own key listener.
	 */
	private static Object dialogRut(Window owner, Object message, String title, int messageType, Object[] answers,
			JButton defaultAnswer, final JButton onCloseAnswer) {
		// The option type has no effect on which buttons appear, because the explicit answers
		// array is passed. The result is read back from the initial value, never from the pane's
		// own value.
		final JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.YES_NO_OPTION, null, answers, defaultAnswer);
		final JDialog dialog = getDialog(owner, title, true);
		// Clearing the forward traversal keys keeps Tab from being consumed by focus traversal, so
		// the key listener below receives it and cycles the selection.
		dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet<>());
		dialog.getContentPane().add(pane);
		dialog.pack();
		Point p;
		if (owner == null) {
			p = centerWindow(dialog.getSize());
		} else {
			// With an owner, the dialog is centered over the owner's bounds. When it would not fit
			// on screen, centerWindow falls back to screen centering.
			p = centerWindow(Toolkit.getDefaultToolkit().getScreenSize(), owner.getBounds(), dialog.getSize());
		}
		dialog.setLocation(p);
		dialog.setResizable(false);
		dialog.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				int selectedAnswerIndex;
				Object selectedAnswer;
				switch (event.getKeyCode()) {
				case KeyEvent.VK_RIGHT:
					// Right moves to the next answer without wrapping. If the current value is not
					// found in answers, the index starts from 0.
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();
					for (int i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}
					selectedAnswerIndex++;
					if (selectedAnswerIndex <= answers.length - 1) {
						pane.setInitialValue(answers[selectedAnswerIndex]);
						pane.selectInitialValue();
					}
					break;

				case KeyEvent.VK_LEFT:
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();
					for (int i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}
					// Left moves to the previous answer and stops at the first one.
					selectedAnswerIndex--;
					if (selectedAnswerIndex >= 0) {
						pane.setInitialValue(answers[selectedAnswerIndex]);
						pane.selectInitialValue();
					}
					break;

				case KeyEvent.VK_TAB:
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();
					for (int i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}
					// Tab wraps around: from the last answer, say index 2 of 3, it goes back to
					// index 0.
					selectedAnswerIndex++;
					if (selectedAnswerIndex > answers.length - 1) {
						selectedAnswerIndex = 0;
					}
					pane.setInitialValue(answers[selectedAnswerIndex]);
					pane.selectInitialValue();
					break;

				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					dialog.dispose();
					break;

				case KeyEvent.VK_ESCAPE:
					// The close answer is set before disposing because the value read after
					// setVisible returns is whatever the initial value holds at that moment.
					pane.setInitialValue(onCloseAnswer);
					dialog.dispose();
					break;
				}
			}
		});
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// JDialog's default close operation hides the window, which also releases the
				// modal setVisible call. Setting the value here makes the title bar close button
				// count as the close answer.
				pane.setInitialValue(onCloseAnswer);
			}
		});

		for (final Object answer : answers) {
			((JButton) answer).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					pane.setInitialValue(answer);
					dialog.dispose();
				}
			});
		}
		// Blocks until the modal dialog is hidden or disposed, after which the recorded initial
		// value is the result.
		dialog.setVisible(true);
		return pane.getInitialValue();
	}

	private static Window checkParentWindow(Window parent, String title) {
		// A hidden owner is treated like a missing one, so the dialog always gets an owner that is
		// shown.
		if (parent == null || !parent.isVisible()) {
			return createInvisibleWindow(title, null);
		} else {
			return parent;
		}
	}

	private static void closeCreatedWindow(Window oldParent, Window newParent) {
		// Compares by identity: only a window created by checkParentWindow differs from the
		// caller's owner and is disposed. The caller's own window is never touched.
		if (oldParent != newParent) {
			newParent.dispose();
		}
	}
	
	private static List<File> openFileDialogRut(Window owner, String title, String openButton,
			boolean multipleSelection, FileFilter filter, File path, List<File> defaultFiles) {
		
		File p;
		// Start directory order: an explicit path first, then the parent of the first default
		// file, then the current directory.
		if (path == null) {
			if (defaultFiles == null || defaultFiles.isEmpty() || defaultFiles.get(0) == null) {
				p = new File(".");
			} else {
				File pp = defaultFiles.get(0).getParentFile();
				p = pp == null ? new File(".") : pp;
			}
		} else {
			p = path;
		}
		JFileChooser chooser = new JFileChooser(p);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setApproveButtonText(openButton);
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(multipleSelection);
		// Default files are preselected only when the first entry is non-null. In single-selection
		// mode the chooser uses just the first of them.
		if (defaultFiles != null && !defaultFiles.isEmpty() && defaultFiles.get(0) != null) {
			chooser.setSelectedFiles(defaultFiles.toArray(new File[0]));
		}

		if (filter != null) {
			chooser.setFileFilter(filter);
		}
		int retVal = chooser.showOpenDialog(owner);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			if (multipleSelection) {
				File[] res = chooser.getSelectedFiles();
				// A confirmed multi-selection with nothing selected is reported as null, the same
				// as cancel, so callers never receive an empty list.
				if (res.length == 0) {
					return null;
				} else {
					return Arrays.asList(res);
				}
			} else {
				List<File> res = new ArrayList<File>(1);
				res.add(chooser.getSelectedFile());
				return res;
			}
		}
		return null;
	}

	private static File selectDirectoryDialogRut(Window owner, String title, String openButton,
			File defaultPath) {

		JFileChooser chooser = new JFileChooser(defaultPath);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonText(openButton);
		chooser.setDialogTitle(title);
		chooser.setAcceptAllFileFilterUsed(false);
		int retVal = chooser.showOpenDialog(owner);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}		
	
	public static FileFilter createFileFilter(String[] extensions, String extensionDescription) {
		// An empty array gives null, which openFileDialogRut reads as no filter. The first
		// extension may be null, since the filter constructor skips it, while later null entries
		// are skipped here because addExtension cannot take null.
		if (extensions.length == 0) {
			return null;
		} else {
			MyFileFilter filter = new MyFileFilter(extensions[0], extensionDescription);
			for (int i = 1; i < extensions.length; i++) {
				if (extensions[i] != null) {
					filter.addExtension(extensions[i]);
				}
			}
			return filter;
		}
	}
	
	public static FileFilterWithExtension[] createFileFilters(String[] extensions, String[] extensionDescriptions) {
		// Extensions and descriptions are paired by index, so the two arrays have to be the same
		// length.
		if (extensions.length != extensionDescriptions.length) {
			throw new IllegalArgumentException();
		}
		FileFilterWithExtension[] filters = new FileFilterWithExtension[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			filters[i] = new MyFileFilter(extensions[i], extensionDescriptions[i]);
		}
		return filters;
	}

	private static File saveFileDialogRut(Window owner, String title, String saveButton,
			FileFilterWithExtension[] filters, File path, File defaultFile) {

		File p;
		// Same start-directory rule as openFileDialogRut, but based on a single default file.
		if (path == null) {
			if (defaultFile == null) {
				p = new File(".");
			} else {
				File pp = defaultFile.getParentFile();
				p = pp == null ? new File(".") : pp;
			}
		} else {
			p = path;
		}
		JFileChooser chooser = new JFileChooser(p);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setApproveButtonText(saveButton);
		chooser.setDialogTitle(title);
		for (FileFilter ff : filters) {
			if (ff != null) {
				chooser.addChoosableFileFilter(ff);
			}
		}
		// Turning off the accept-all filter leaves only the given filters, so the selected filter
		// always belongs to this class and can supply an extension.
		chooser.setAcceptAllFileFilterUsed(false);
		if (defaultFile != null) {
			String s = defaultFile.getName();
			// The extension is cut from the last dot, so "report.csv" becomes "report" and
			// "archive.tar.gz" becomes "archive.tar". The extension is added back from the chosen
			// filter after confirmation.
			if (s.contains(".")) {
				s = s.substring(0, s.lastIndexOf('.'));
			}
			chooser.setSelectedFile(new File(s));
			// Preselects the first filter that accepts the full default file name, so its
			// extension matches the one just removed.
			for (FileFilter filter : filters) {
				if (filter.accept(defaultFile)) {
					chooser.setFileFilter(filter);
					break;
				}
			}
		}

		// Loops until the user cancels, picks a file that does not exist, or agrees to overwrite.
		// Answering No to the overwrite question reopens the chooser.
		while (true) {
			int retVal = chooser.showSaveDialog(owner);
			if (retVal != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File file = chooser.getSelectedFile();
			String fileName = file.getName();
			FileFilter filter = chooser.getFileFilter();
			if (filter instanceof FileFilterWithExtension) {
				FileFilterWithExtension filter2 = (FileFilterWithExtension) filter;
				if (filter2.getExtension() != null) {
					String ext = filter2.getExtension().toLowerCase();
					// The check ignores case, so with extension "csv" the name "data" becomes
					// "data.csv", while "DATA.CSV" is left as it is. A filter with no extension
					// leaves the name unchanged.
					if (!fileName.toLowerCase().endsWith("." + ext)) {
						file = new File(file.getParent(), fileName + "." + ext);
					}
				}
			}
			if (!file.exists()) {
				return file;
			}
			// The overwrite question preselects No, so pressing Enter straight away reopens the
			// chooser instead of overwriting.
			if (yesNoWarning(owner, getTextOverwrite(), getTextOverwriteTitle(), false)) {
				return file;
			}
		}
	}
	
	/**
	 * The buttons are made unfocusable so that keyboard handling stays with dialogRut's key
	 * listener. Zero margins let labels fit inside the fixed 80x23 size.
	 */
	private static void prepareButton(JButton button) {
		button.setFocusable(false);
		button.setFont(FONT_BUTTONS);
		button.setMargin(INSETS);
	}

	public static enum Languages {
		ENGLISH, DEUTSCH, SLOVAK
	}

	/**
	 * The default is English until setLanguage is called.
	 */
	private static Languages _language = Languages.ENGLISH;

	private GuiUtils() {
	}
	
	static {
		// Runs once when the class loads and changes the message font for every JOptionPane in the
		// application, not just for dialogs built here.
		UIManager.put("OptionPane.messageFont", new FontUIResource(new Font("Dialog", Font.BOLD, 12)));
	}	
	
	/**
	 * Adds a single extension that the save dialog appends to names typed without it. A null
	 * extension means nothing is appended.
	 */
	public static abstract class FileFilterWithExtension extends FileFilter {
		public abstract String getExtension();
	}

	/**
	 * Matches files by a lowercase set of extensions and always accepts directories, so the
	 * chooser can still browse folders. The description text is cached in _fullDescription, and
	 * every mutator clears that cache.
	 */
	private static class MyFileFilter extends FileFilterWithExtension {
		private String _description = null;
		private final HashSet<String> _extensions;
		private String _fullDescription = null;
		private boolean _useExtensionsInDescription = true;

		private MyFileFilter(String extension, String description) {
			_extensions = new HashSet<String>();
			if (extension != null) {
				addExtension(extension);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		private MyFileFilter(String[] filters, String description) {
			_extensions = new HashSet<String>();
			for (String filter : filters) {
				addExtension(filter);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		/**
		 * Lowercases before storing, and duplicates collapse in the set. Passing null throws,
		 * which is why callers skip null values.
		 */
		public final void addExtension(String extension) {
			_extensions.add(extension.toLowerCase());
			_fullDescription = null;
		}
		
		@Override
		public boolean accept(File file) {
			if (file != null) {
				if (file.isDirectory()) {
					return true;
				}
				// Matching ignores case, because both the stored extensions and the extracted one
				// are lowercase.
				String extension = extractExtension(file);
				if (extension != null && _extensions.contains(extension)) {
					return true;
				};
			}
			return false;
		}

		@Override
		public String getDescription() {
			if (_fullDescription == null) {
				// Example: description "Images" with extensions jpg and png gives "Images (.jpg,
				// .png)", and no description gives "(.jpg, .png)". The order follows HashSet
				// iteration, so it is not guaranteed.
				if (_description == null || isExtensionListInDescription()) {
					_fullDescription = (_description == null ? "(" : _description + " (");
					boolean first = true;
					for (String e : _extensions) {
						if (first) {
							_fullDescription += ("." + e);
						} else {
							_fullDescription += (", ." + e);
						}
						first = false;
					}
					_fullDescription += ")";
				} else {
					_fullDescription = _description;
				}
			}
			return _fullDescription;
		}

		@Override
		public String getExtension() {
			// With several extensions, which one comes first depends on HashSet iteration order.
			// An empty set gives null.
			Iterator<String> iter = _extensions.iterator();
			if (iter.hasNext()) {
				return iter.next();
			} else {
				return null;
			}
		}
		
		private static String extractExtension(File file) {
			if (file != null) {
				String filename = file.getName();
				int i = filename.lastIndexOf('.');
				// The dot has to sit after the first character and before the last one: ".bashrc"
				// and "notes." give null, and "a.TXT" gives "txt".
				if (i > 0 && i < filename.length() - 1) {
					return filename.substring(i + 1).toLowerCase();
				}
			}
			return null;
		}

		public boolean isExtensionListInDescription() {
			return _useExtensionsInDescription;
		}
		
		public final void setDescription(String description) {
			_description = description;
			_fullDescription = null;
		}

		public void setExtensionListInDescription(boolean use) {
			_useExtensionsInDescription = use;
			_fullDescription = null;
		}
	}

	private static final Font FONT_BUTTONS = new Font("Dialog", Font.BOLD, 12);
	private static final Insets INSETS = new Insets(0, 0, 0, 0);	
	
}

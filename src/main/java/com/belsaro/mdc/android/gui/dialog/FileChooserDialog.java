/*
 * Folder browser built on CustomDialogBuilder. The setters fix the filters, sort and order before
 * showDialog. showDialog builds a path label and a list, fills them through loadDirectory and
 * shows the dialog. loadDirectory refills vOfEntries and the adapter row for row, and onEntryClick
 * maps a tapped row back to its File to go up, open a folder or offer the choice to the listener.
 * The dialog closes only when the listener accepts a choice or the user cancels.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Dialog that browses the folders of the device and reports the file (or folder) the user picks
 * to the FileChooserDialogListener. Tapping a folder opens it unless the listener takes it as the
 * choice; the first row ("..") goes up one folder.
 */
public class FileChooserDialog {

	private static final String PARENT_DIRECTORY_ENTRY = "..";

	private Context context = null;
	private FileChooserDialogListener fileChooserListener = null;
	private String title = "";
	private File currentDirectory = null;
	private String[] fileEndsWith = null;
	private int fileSortedBy = 0;
	private boolean showDirectoryOnly = false;
	private boolean listFileFirst = false;

	private AlertDialog dialog = null;
	private TextView txtPath = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Parallel to the adapter rows: entry i is the File behind list row i, and onEntryClick
	 * depends on that alignment.
	 */
	private Vector<File> vOfEntries = new Vector<File>();

	public FileChooserDialog(Context context) {
		this.context = context;
	}

	public void setFileChooserListener(FileChooserDialogListener fileChooserListener) {
		this.fileChooserListener = fileChooserListener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Only files whose name ends with one of these (case ignored) are listed; null lists all.
	 */
	public void setFileEndsWith(String[] fileEndsWith) {
		this.fileEndsWith = fileEndsWith;
	}

	/**
	 * 1 sorts the entries by name (case ignored); any other value keeps the order of the file system.
	 */
	public void setFileSortedBy(int fileSortedBy) {
		this.fileSortedBy = fileSortedBy;
	}

	public void setShowDirectoryOnly(boolean showDirectoryOnly) {
		this.showDirectoryOnly = showDirectoryOnly;
	}

	/**
	 * true lists the files before the folders, false the folders first.
	 */
	public void setListFileFirst(boolean listFileFirst) {
		this.listFileFirst = listFileFirst;
	}

	public void initDirectory(File directory) {
		this.currentDirectory = directory;
	}

	public void initDirectory(String directoryPath) {
		this.currentDirectory = new File(directoryPath);
	}

	public void showDialog() {
		try {
			// A missing start folder, or one that is not a directory, falls back to the file
			// system root.
			if (currentDirectory == null || !currentDirectory.isDirectory()) {
				currentDirectory = new File("/");
			}

			LinearLayout mainView = new LinearLayout(context);
			mainView.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			txtPath = new TextView(context);
			txtPath.setPadding(pad, pad, pad, pad);
			mainView.addView(txtPath, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ListView listView = new ListView(context);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new Vector<String>());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onEntryClick(position);
				}
			});
			mainView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// The list is filled before the dialog is shown, so it opens with content.
			loadDirectory(currentDirectory);

			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			builder.setTitle(title);
			builder.setView(mainView);
			builder.setCancelable(true);
			builder.setNegativeButton(context.getString(com.belsaro.android.lib.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.dismiss();
				}
			});
			dialog = builder.show();

		} catch (Exception E) {
			// A failure while building is only logged, and no dialog is shown.
			Log.printException(this, E);
		}
	}

	private void onEntryClick(int position) {
		// Positions outside the current entries are ignored.
		if (position < 0 || position >= vOfEntries.size()) return;
		File f = vOfEntries.get(position);
		// Row 0 is the parent only when one exists; at the root it is an ordinary entry, hence the
		// equality check.
		if (position == 0 && f.equals(currentDirectory.getParentFile())) {
			// ".." only goes up
			loadDirectory(f);
		} else if (f.isDirectory()) {
			// A folder is taken as the choice only if the listener says so; otherwise it is opened
			if (fileChooserListener != null && fileChooserListener.onDirectorySelected(f)) {
				dismiss();
			} else {
				loadDirectory(f);
			}
		} else {
			// A file the listener rejects, or any file when there is no listener, leaves the
			// dialog open.
			if (fileChooserListener != null && fileChooserListener.onFileSelected(f)) {
				dismiss();
			}
		}
	}

	private void dismiss() {
		// dialog stays null until showDialog has shown it.
		if (dialog != null) dialog.dismiss();
	}

	private void loadDirectory(File directory) {
		currentDirectory = directory;
		vOfEntries.clear();

		File parent = directory.getParentFile();
		// The parent is added first so it becomes row 0, the .. row; the root has no parent and
		// gets no such row.
		if (parent != null) vOfEntries.add(parent);

		Vector<File> vDirs = new Vector<File>();
		Vector<File> vFiles = new Vector<File>();
		// listFiles returns null for a folder that cannot be read; the list then holds only the ..
		// row, if there is one.
		File[] files = directory.listFiles();
		if (files != null) {
			// Sorting before the split keeps folders and files each in name order.
			if (fileSortedBy == 1) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						return f1.getName().compareToIgnoreCase(f2.getName());
					}
				});
			}
			for (File f : files) {
				if (f.isHidden()) continue;
				// Folders are always listed regardless of the name filter; files are dropped when
				// showDirectoryOnly is set or the filter rejects them.
				if (f.isDirectory()) vDirs.add(f);
				else if (!showDirectoryOnly && isAcceptedFile(f)) vFiles.add(f);
			}
		}
		if (listFileFirst) { vOfEntries.addAll(vFiles); vOfEntries.addAll(vDirs); }
		else { vOfEntries.addAll(vDirs); vOfEntries.addAll(vFiles); }

		adapter.clear();
		for (int i = 0; i < vOfEntries.size(); i++) {
			File f = vOfEntries.get(i);
			// Folders get a trailing slash, e.g. a folder named Music shows as Music/.
			if (i == 0 && parent != null) adapter.add(PARENT_DIRECTORY_ENTRY);
			else adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		adapter.notifyDataSetChanged();
		txtPath.setText(directory.getAbsolutePath());
	}

	private boolean isAcceptedFile(File f) {
		// An empty array also accepts every file, the same as null.
		if (fileEndsWith == null || fileEndsWith.length == 0) return true;
		String name = f.getName().toLowerCase();
		for (String ext : fileEndsWith) {
			// Both sides are lowercased, e.g. .CSV matches Data.csv.
			if (name.endsWith(ext.toLowerCase())) return true;
		}
		return false;
	}
}

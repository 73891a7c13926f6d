/*
 * Runs backups and restores from the Settings screen against the backup file and checks the
 * dialogs that report their progress and end, plus what the table holds after a restore. Apps go
 * straight into a DiffuserTable. Each task is started by clicking through the Settings row and its
 * chooser dialog, then awaited until a dialog titled Done or Failed appears.
 */
package com.talvitix.free.diffuser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;
import com.talvitix.free.diffuser.ui.activity.SettingsActivity;
import com.talvitix.free.framework.utils.SdUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BackupRestoreTest extends DeviceTestBase {

	private DiffuserTable table;
	private SettingsActivity settings;

	@Before
	public void settings() {
		table = new DiffuserTable(DiffuserApplication.getInstance());
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void addApp(String label, int type, String version) {
		// Each app gets a package name from its lower-cased label, an empty permission string and
		// the given version, which may be null.
		AppModel app = new AppModel("org.example." + label.toLowerCase());
		app.setAppName(label);
		app.setPermissionsString("");
		app.setVersionName(version);
		app.setAppType(type);
		table.addApp(app);
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Runs a backup or restore from the Settings row; returns the dialog that reports its end. */
	private AlertDialog run(int task, final String title) throws Exception {
		settings.findViewById(R.id.rl_backup_restore).performClick();
		// Picks backup or restore in the chooser that the row opened.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(task).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The task runs off the main thread. The check first needs a title field, because
				// the latest dialog may not have one, and then needs that title to match.
				return dialog.findViewById(R.id.txt_title) != null && title.equals(text(dialog, R.id.txt_title));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void write(String content) throws Exception {
		FileOutputStream out = new FileOutputStream(SdUtils.getBackupRestoreFile());
		out.write(content.getBytes());
		out.close();
	}

	/** The progress dialog: shown just before the one that reports the end. */
	private static AlertDialog progress() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Relies on the progress dialog being the second-to-last dialog shown, the last being the
		// end report.
		return (AlertDialog) shown.get(shown.size() - 2);
	}

	private List<String> labels(int type) {
		List<String> labels = new ArrayList<String>();
		for (AppModel app : table.getAppList(type)) {
			labels.add(app.getAppName());
		}
		return labels;
	}

	@Test
	public void backupThenRestoreBringsEveryAppBack() throws Exception {
		addApp("Alpha", AppModel.APP_TYPE_DIFFUSED, "1.0");
		addApp("Beta", AppModel.APP_TYPE_DIFFUSED, "2.1");
		addApp("Delta", AppModel.APP_TYPE_PROTECTED, "1.0");
		// Gamma has no version name, so the round trip must also carry a null version.
		addApp("Gamma", AppModel.APP_TYPE_PROTECTED, null);

		AlertDialog done = run(R.id.txt_backup, "Done");
		assertEquals(settings.getString(R.string.backup_success), text(done, R.id.txt_message));
		assertEquals(settings.getString(R.string.backup_desc) + " " + SdUtils.getAppStoragePath(),
				text(progress(), R.id.txt_backup_restore_location));
		// Four apps saved out of four: the counter reads 4/4 and the percentage 100%.
		assertEquals("4/4", text(progress(), R.id.txt_progress));
		assertEquals("100%", text(progress(), R.id.txt_percentage));

		for (int type : new int[] {AppModel.APP_TYPE_DIFFUSED, AppModel.APP_TYPE_PROTECTED}) {
			for (AppModel app : table.getAppList(type)) {
				// Turns every saved app back into an installed one, so only the restore can bring
				// them back to their lists.
				app.setAppType(AppModel.APP_TYPE_INSTALLED);
				table.updateApp(app);
			}
		}
		done = run(R.id.txt_restore, "Done");
		assertEquals(settings.getString(R.string.restore_success) + "\n"
				+ settings.getString(R.string.restart_to_take_effect), text(done, R.id.txt_message));
		assertEquals("4/4", text(progress(), R.id.txt_progress));
		// Restore puts each app back in the list it was saved from, with Alpha before Beta and
		// Delta before Gamma.
		assertEquals(Arrays.asList("Alpha", "Beta"), labels(AppModel.APP_TYPE_DIFFUSED));
		assertEquals(Arrays.asList("Delta", "Gamma"), labels(AppModel.APP_TYPE_PROTECTED));
	}

	@Test
	public void backupWithoutExternalStorageGoesToTheAppsOwnFolder() throws Exception {
		// With external storage unmounted, the backup file goes to Diffuser/data.dat under the
		// app's files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		addApp("Alpha", AppModel.APP_TYPE_DIFFUSED, "1.0");
		AlertDialog done = run(R.id.txt_backup, "Done");
		assertEquals(settings.getString(R.string.backup_success), text(done, R.id.txt_message));
		assertTrue(new File(settings.getFilesDir(), "Diffuser/data.dat").length() > 0);
	}

	@Test
	public void backupWithoutAppsFailsAndWritesNothing() throws Exception {
		// Creates an empty backup file first, so the length check can show that a failed backup
		// left it at 0 bytes.
		write("");
		AlertDialog failed = run(R.id.txt_backup, "Failed");
		assertEquals(settings.getString(R.string.no_app_to_backup), text(failed, R.id.txt_message));
		assertEquals(0, SdUtils.getBackupRestoreFile().length());
	}

	@Test
	public void restoreOfAnEmptyFileFindsNoBackup() throws Exception {
		write("");
		AlertDialog failed = run(R.id.txt_restore, "Failed");
		assertEquals(settings.getString(R.string.no_backup_found), text(failed, R.id.txt_message));
	}

	@Test
	public void restoreOfAnotherFileFailsWithReport() throws Exception {
		// A JSON object with one column, not the form a backup has, so the restore fails and
		// offers a Report button.
		write("{\"col_pckg_name\": \"org.example.mail\"}");
		AlertDialog failed = run(R.id.txt_restore, "Failed");
		assertEquals(settings.getString(R.string.failed_desc), text(failed, R.id.txt_message));
		assertEquals("Report", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}
}

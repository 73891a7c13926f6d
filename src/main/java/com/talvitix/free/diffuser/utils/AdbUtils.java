/*
 * Runs force-stop commands through a root shell and reports each result back through a Handler to
 * at most one listener of each kind. forceStop and runCommand stop a single app and deliver that
 * AppModel to AdbCommandOutputListener. doOneTouchDiffuse stops every app in the diffused list in
 * one batch and delivers a text Bundle to OnOneTouchDiffuserListener. The shell work runs on its
 * own "ADB-Thread", and results come back to the Handler's thread. After a successful run, the
 * matching notifications are dismissed through AppUtils.
 */
package com.talvitix.free.diffuser.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvitix.free.diffuser.R;
import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.constants.AdbConstants;
import com.talvitix.free.diffuser.database.DiffuserTable;
import com.talvitix.free.diffuser.model.AppModel;

import java.io.IOException;
import java.util.List;

import org.sufficientlysecure.rootcommands.RootCommands;
import org.sufficientlysecure.rootcommands.Shell;
import org.sufficientlysecure.rootcommands.command.Command;

/**
 * A Helper Class to run ADB commands 
 */
public class AdbUtils {

	/**
	 * Carried in Message.what; the handler treats any value other than SUCCESS as a failure.
	 */
	private final int SUCCESS = 1;
	private final int FAILURE = 0;
	private Handler mCommandHandler;
	private OnOneTouchDiffuserListener mOneTouchDiffuserListener;
	private AdbCommandOutputListener mCommandOutputListener;
	/**
	 * Created lazily by getInstance and then shared, so the listeners set on it are shared by
	 * every caller.
	 */
	private static AdbUtils mInstance = null;

	public interface AdbCommandOutputListener {
		public void onCommandExecuted(AppModel app, boolean isSuccess);
	}

	public interface OnOneTouchDiffuserListener {
		public void onOneTouchDiffused(String diffuseOutput, boolean isSuccess);
	}

	public AdbUtils() {
		// Handler(Callback) binds to the Looper of the constructing thread, so listener callbacks
		// run there; the first getInstance call must come from a thread with a Looper, such as the
		// main thread.
		mCommandHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Dispatch goes by payload type: an AppModel comes from runCommand, and a Bundle
				// keyed "OneTouch" comes from doOneTouchDiffuse. If the matching listener is null,
				// the result is dropped.
				if (msg.obj != null) {
					if (msg.obj instanceof AppModel) {
						AppModel app = (AppModel) msg.obj;
						if (mCommandOutputListener != null) {
							if (msg.what == SUCCESS) {
								mCommandOutputListener.onCommandExecuted(app, true);
							} else {
								mCommandOutputListener
										.onCommandExecuted(app, false);
							}
						}
					} else if (msg.obj instanceof Bundle) {
						if (mOneTouchDiffuserListener != null) {
							String output = ((Bundle) msg.obj)
									.getString("OneTouch");
							if (msg.what == SUCCESS) {
								mOneTouchDiffuserListener.onOneTouchDiffused(
										output, true);
							} else {
								mOneTouchDiffuserListener.onOneTouchDiffused(
										output, false);
							}
						}
					}
				}
				// Returning false lets Handler fall through to its own handleMessage, which does
				// nothing on a plain Handler.
				return false;
			}
		});
	}

	public void registerADBCommandOutputListener(AdbCommandOutputListener listener) {
		mCommandOutputListener = listener;
	}

	public void unregisterADBCommandOutputListener(AdbCommandOutputListener listener) {
		mCommandOutputListener = null;
	}

	public void setOnOneTouchDiffuserListener(
			OnOneTouchDiffuserListener diffuserListener) {
		mOneTouchDiffuserListener = diffuserListener;
	}

	public static AdbUtils getInstance() {
		if (mInstance == null) {
			mInstance = new AdbUtils();
		}

		return mInstance;
	}

	public boolean isRootAvailable() {
		return RootCommands.rootAccessGiven();
	}

	/**
	 * Returns at once; the outcome arrives later through AdbCommandOutputListener.
	 */
	public void forceStop(Context context, AppModel app) throws IOException {
		runCommand(context, AdbConstants.FORCE_STOP_COMMAND, app);
	}

	public void doOneTouchDiffuse(final Context context) {
		// The diffused list is read on the calling thread, before any worker thread starts.
		final List<AppModel> diffuseList = new DiffuserTable(
				DiffuserApplication.getInstance())
				.getAppList(AppModel.APP_TYPE_DIFFUSED);

		// An empty list and a missing root both end here with a FAILURE Bundle, and no thread is
		// started.
		if (diffuseList == null || diffuseList.size() == 0) {
			Message msg = Message.obtain();
			msg.what = FAILURE;
			Bundle bundle = new Bundle();
			bundle.putString("OneTouch",
					context.getString(R.string.nothing_to_diffuse));
			msg.obj = bundle;
			mCommandHandler.sendMessage(msg);
			return;
		}

		if (!isRootAvailable()) {
			Message msg = Message.obtain();
			msg.what = FAILURE;
			Bundle bundle = new Bundle();
			bundle.putString("OneTouch",
					context.getString(R.string.no_root_available));
			msg.obj = bundle;
			mCommandHandler.sendMessage(msg);
			return;
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each entry is FORCE_STOP_COMMAND + SEP + package name, and all entries go into
				// one Command on one root shell.
				String[] commandList = new String[diffuseList.size()];
				try {
					for (int i = 0; i < diffuseList.size(); i++) {
						commandList[i] = AdbConstants.FORCE_STOP_COMMAND + AdbConstants.SEP
								+ diffuseList.get(i).getPackageName();
					}
					final Shell shell = Shell.startRootShell();
					//rather than a fixed time out, 
					//I am considering this time dynamically based on the app list size
					int timeOut = RootCommands.DEFAULT_TIMEOUT;
					// Scales the timeout by the list size: 5 apps give 0, raised to 2 (double the
					// default); 15 apps give 1, also raised to 2; 35 apps give 3 (triple).
					int timeOutFactor = diffuseList.size() / 10;
					if (timeOutFactor == 0 || timeOutFactor == 1) {
						timeOutFactor = 2;
					}
					timeOut *= timeOutFactor;
					Command cmd = new Command(timeOut,
							commandList) {

						@Override
						public void output(int id, String line) {
							//do nothing!
						}

						@Override
						public void afterExecution(int id, int exitNum) {
							// exitNum is not read here; once the batch finishes, the message
							// reports the count and the success text, for example "3 " followed by
							// that string. Notifications are then dismissed and the shell is
							// closed.
							Message msg = new Message();
							msg.what = SUCCESS;
							Bundle bundle = new Bundle();
							bundle.putString("OneTouch",
									diffuseList.size()
											+ " "
											+ context
													.getString(R.string.one_touch_diffuse_success));
							msg.obj = bundle;
							mCommandHandler.sendMessage(msg);
							for (AppModel appModel : diffuseList) {
								AppUtils.dismissNotification(appModel);
							}
							try {
								shell.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					// waitForFinish blocks only this worker thread, not the caller of
					// doOneTouchDiffuse.
					shell.add(cmd).waitForFinish();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = FAILURE;
					Bundle bundle = new Bundle();
					bundle.putString("OneTouch",
							context.getString(R.string.no_root_available));
					msg.obj = bundle;
					mCommandHandler.sendMessage(msg);
				}
			}
		}, "ADB-Thread").start();		
	}

	public void runCommand(final Context context, final String command,
			final AppModel app) throws IOException {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Root is checked here on the worker thread, whereas doOneTouchDiffuse checks
					// it on the caller's thread.
					if (!isRootAvailable()) {
						Message msg = Message.obtain();
						msg.what = FAILURE;
						app.setADBCommandOutput(context
								.getString(R.string.no_root_available));
						msg.obj = app;
						mCommandHandler.sendMessage(msg);
						return;
					}
					final Shell shell = Shell.startRootShell();
					Command cmd = new Command(new String[] { command + AdbConstants.SEP
							+ app.getPackageName() }) {

						@Override
						public void output(int id, String line) {
						}

						@Override
						public void afterExecution(int id, int exitNum) {
							Message msg = Message.obtain();
							msg.what = SUCCESS;
							// The same AppModel instance is changed and sent, so the listener
							// reads its output text from the object it passed in.
							app.setADBCommandOutput(context
									.getString(R.string.one_touch_diffuse_success));
							msg.obj = app;
							mCommandHandler.sendMessage(msg);
							AppUtils.dismissNotification(app);
							try {
								shell.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					shell.add(cmd).waitForFinish();
				} catch (Exception e1) {
					// Any exception from starting the shell or running the command is reported as
					// FAILURE with the no-root text.
					Message msg = Message.obtain();
					msg.what = FAILURE;
					app.setADBCommandOutput(context
							.getString(R.string.no_root_available));
					msg.obj = app;
					mCommandHandler.sendMessage(msg);
				}
			}
		}, "ADB-Thread").start();
	}
}

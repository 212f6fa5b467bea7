/*
 * Shows details for one running process's app, with icon, name, version, PIDs, CPU time, install
 * date and size, and offers buttons to open the system app-details page or to start an uninstall.
 * The constructor sizes and inflates the layout, looks up the views, then calls bindProcessInfo.
 * That method reads the CPU time through the CpuUsageReader and fills the views, querying the size
 * asynchronously when it is not yet known. Clicks go through onClick, which dismisses the dialog
 * after acting.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.Iface.GetAppSizeListener;
import com.valbelix.sty.entity.ProcessInfoBean;

import app.core.CleanerApp;

import java.util.Locale;
import java.util.Set;

public class ProcessDetailDialog extends Dialog implements View.OnClickListener
{

	private Context context;
	private CpuUsageReader cpuReader;
	private final PackageManager packageManager;
	private ImageView appIcon;
	private TextView appNameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView installTimeView;
	private View detailsButton, uninstallButton;
	private TextView closeButton;
	private ProcessInfoBean processInfo;
	private TextView pidView;
	private TextView cpuView;

	public ProcessDetailDialog(Context context, CpuUsageReader cpuReader, ProcessInfoBean info)
	{
		super(context, R.style.Dialog);
		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int padding = 16;
		// The screen width minus 16dp. At density 2 on a 720px screen that leaves 688px.
		int windowWidth = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics));
		// The width targets 339dp and is capped at the window width. At density 2 on a 720px
		// screen, the 678px target fits and is kept. At density 2.2 the target is 745px and is cut
		// to 684px.
		int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, metrics);
		if (targetWidth > windowWidth)
		{
			targetWidth = windowWidth;
		}
		setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_process_detail, null), new ViewGroup.LayoutParams(targetWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.processInfo = info;
		this.cpuReader = cpuReader;
		packageManager = this.context.getPackageManager();
		appIcon = (ImageView) findViewById(R.id.app_icon_view);
		appNameView = (TextView) findViewById(R.id.name_view);
		versionView = (TextView) findViewById(R.id.version_view);
		sizeView = (TextView) findViewById(R.id.app_size_view);
		installTimeView = (TextView) findViewById(R.id.install_time_view);
		detailsButton = (View) findViewById(R.id.details_view);
		uninstallButton = (View) findViewById(R.id.uninstall_view);
		closeButton = (TextView) findViewById(R.id.dialog_close_btn);
		pidView = (TextView) findViewById(R.id.pid_view);
		cpuView = (TextView) findViewById(R.id.cpu_view);
		bindProcessInfo(info);
		detailsButton.setOnClickListener(this);
		uninstallButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Builds an intent for the system app-details screen. On Gingerbread and later it uses the
	 * settings action with a package: URI. Earlier versions use an explicit InstalledAppDetails
	 * component, and the extra key differs on Froyo. The method returns true only when
	 * startActivity did not throw.
	 */
	public static boolean openAppSettings(Context context, String pkg, int reqCode)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", pkg, null));
		} else
		{
			final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, pkg);
		}

		boolean started = false;
		// The context is cast to Activity, so callers must pass an Activity. A finishing activity
		// skips the launch and the method returns false.
		if (context != null && !((Activity) context).isFinishing())
		{
			try
			{
				context.startActivity(intent);
				started = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return started;
	}

	/**
	 * Null info clears the stored bean and leaves the views showing whatever they held before. The
	 * CPU time is re-read on every bind, so calling this again refreshes it.
	 */
	public final void bindProcessInfo(final ProcessInfoBean processInfo)
	{
		this.processInfo = processInfo;
		if (processInfo == null)
		{
			return;
		}

		processInfo.setCpuTime(cpuReader.readCpuTime(processInfo.getPid()));
		SizeFormatter.loadAppIcon(getContext(), processInfo.getpName(), packageManager, appIcon);
		appNameView.setText(processInfo.getAppName());
		versionView.setText(processInfo.getVersion());

		pidView.setText(joinPids(processInfo.getPid()));
		cpuView.setText(FormatUtils.formatCpuTime(context, processInfo.getCpuTime()));
		installTimeView.setText(FormatUtils.formatDate(processInfo.getInstallTime(), "yyyy/MM/dd", Locale.ENGLISH));

		// A size of zero means the size is not yet known. The queried result is stored on the
		// bean, so a later bind shows it directly. The text is set through post so the view is
		// updated on its own thread.
		if (processInfo.appSize == 0)
		{
			FormatUtils.queryAppSize(processInfo.getpName(), processInfo, context.getPackageManager(),
					new GetAppSizeListener()
					{
						@Override
						public void onSuccess(final long pkgSize)
						{
							if (sizeView != null)
							{
								processInfo.appSize = pkgSize;
								sizeView.post(new Runnable()
								{
									@Override
									public void run()
									{
										sizeView.setText(FormatUtils.formatSize(CleanerApp.getInstance(), pkgSize));
									}
								});
							}
						}
					});
		} else
		{
			sizeView.setText(FormatUtils.formatSize(context, processInfo.appSize));
		}
	}

	/**
	 * Joins the PIDs with commas and no spaces, in the set's iteration order. For example, 1203
	 * and 1310 give "1203,1310". An empty set gives an empty string.
	 */
	private String joinPids(Set<Integer> pids)
	{
		StringBuffer joined = new StringBuffer();
		for (int pid : pids)
		{
			if (joined.length() != 0)
			{
				joined.append(",");
			}
			joined.append(pid);
		}
		return joined.toString();
	}

	@Override
	public final void onClick(View v)
	{
		Intent intent = null;
		// Details and uninstall return without dismissing when no info is bound. The close button
		// only dismisses. Any other view id returns and leaves the dialog open.
		switch (v.getId())
		{
		case R.id.details_view:
			if (processInfo != null)
			{
				openAppSettings(context, processInfo.getpName(), 1);
			} else
			{
				return;
			}
			break;
		case R.id.uninstall_view:
			if (processInfo != null)
			{
				// A package: URI with ACTION_DELETE asks the system to uninstall that app, and the
				// dialog is dismissed right after the screen is launched.
				intent = new Intent(Intent.ACTION_DELETE,
						Uri.parse("package:" + processInfo.getpName()));
				context.startActivity(intent);
			} else
			{
				return;
			}

			break;
		case R.id.dialog_close_btn:
			break;
		default:
			return;
		}
		dismiss();
	}
}

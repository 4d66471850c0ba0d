/*
 * Checks the Play store for a newer build of the app and prompts the user to install it.
 * requestUpdateInfo queries the Play update manager asynchronously, stores the returned info in
 * cachedUpdateInfo and reports a mapped status. promptUpdate reads only that cached info, so
 * requestUpdateInfo must have completed successfully first. When an update is available,
 * promptUpdate starts the in-app flow, immediate for a forced update and flexible otherwise. If
 * the store does not allow that flow type, it falls back to a dialog that opens the store page,
 * and every outcome reaches the caller through success or failure callbacks carrying an ErrorInfo.
 */
package com.priterex.essentialkit.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.priterex.essentialkit.utilities.ApplicationUtil;
import com.priterex.essentialkit.utilities.Logger;
import com.priterex.essentialkit.utilities.common.ErrorInfo;
import com.priterex.essentialkit.utilities.common.interfaces.IFeature;

public class AppUpdater implements IFeature {

    private Activity context;
    /**
     * Set only by a successful requestUpdateInfo and never cleared, so promptUpdate uses the
     * latest successful check until a new one replaces it.
     */
    private AppUpdateInfo cachedUpdateInfo;

    public AppUpdater(Activity activity) {
        this.context = activity;
    }

    /**
     * Creates a new update manager on each call; the returned task completes asynchronously.
     */
    private Task<AppUpdateInfo> getAppUpdateInfoTask() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        return appUpdateManager.getAppUpdateInfo();
    }

    /**
     * Maps non-available states to failure codes. Unlisted values, UPDATE_AVAILABLE among them,
     * fall through default to Unknown, so promptUpdate calls this only for other values.
     */
    private AppUpdaterErrorCode getErrorCodeForPromptUpdate(int updateAvailability) {
        AppUpdaterErrorCode errorCode;
        switch (updateAvailability) {
            default:
            case UpdateAvailability.UNKNOWN:
                errorCode = AppUpdaterErrorCode.Unknown;
                break;
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                errorCode = AppUpdaterErrorCode.UpdateNotAvailable;
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                errorCode = AppUpdaterErrorCode.UpdateInProgress;
                break;
        }
        return errorCode;
    }

    /**
     * Same mapping as the failure codes plus UPDATE_AVAILABLE; any other value falls through
     * default to Unknown.
     */
    private UpdateStatus getStatus(int updateAvailability) {
        UpdateStatus status;
        switch (updateAvailability) {
            default:
            case UpdateAvailability.UNKNOWN:
                status = UpdateStatus.Unknown;
                break;
            case UpdateAvailability.UPDATE_AVAILABLE:
                status = UpdateStatus.UpdateAvailable;
                break;
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                status = UpdateStatus.UpdateNotAvailable;
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                status = UpdateStatus.UpdateInProgress;
                break;
        }
        return status;
    }

    /**
     * Fallback prompt used when the in-app flow type is not allowed. For a forced update the
     * dialog cannot be cancelled, has no Cancel button and stays open after Update, leaving the
     * store page as the only way forward.
     */
    private void triggerWithAlert(
            String packageName,
            PromptUpdateOptions options,
            IOnPromptUpdateComplete onCompleteHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        context,
                        android.R.style.Theme_Holo_Dialog));
        builder.setTitle(options.title);
        builder.setMessage(options.message);
        builder.setCancelable(!options.isForceUpdate);
        // The click is set on the shown button, because a builder's button always dismisses the
        // dialog.
        builder.setPositiveButton("Update", null);
        if (!options.isForceUpdate) {
            builder.setNegativeButton(
                    "Cancel",
                    (dialog, i) -> onCompleteHandler.onFailure(
                            new ErrorInfo(AppUpdaterErrorCode.UpdateCancelled, "Update cancelled.")));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Each Update click opens the store page and calls onSuccess. With a forced update the
        // dialog stays open, so repeated clicks give repeated callbacks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> {
                    if (!options.isForceUpdate) {
                        dialog.dismiss();
                    }
                    ApplicationUtil.openStorePage(context, packageName);
                    onCompleteHandler.onSuccess();
                });
    }

    @Override
    public String getFeatureName() {
        return "In App Update";
    }


    // ==============================================
    // Public Methods
    // ==============================================

    public void promptUpdate(PromptUpdateOptions options, IOnPromptUpdateComplete onCompleteHandler) {
        if (cachedUpdateInfo != null) {
            int updateAvailability = cachedUpdateInfo.updateAvailability();
            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
                // Example: isForceUpdate true gives IMMEDIATE and false gives FLEXIBLE. The cached
                // info must allow the chosen type, or the dialog fallback below is used.
                AppUpdateOptions updateOptions = AppUpdateOptions.newBuilder(
                        options.isForceUpdate ?
                                AppUpdateType.IMMEDIATE :
                                AppUpdateType.FLEXIBLE)
                        .build();

                if (!cachedUpdateInfo.isUpdateTypeAllowed(updateOptions)) {
                    Logger.debug(
                            "Update type not allowed, alert fallback is being used instead of in-app update.");
                    triggerWithAlert(cachedUpdateInfo.packageName(), options, onCompleteHandler);
                    return;
                }

                // The handler succeeds only when the flow task succeeds; any failed task is
                // reported as Unknown with its exception text.
                appUpdateManager.startUpdateFlow(
                                cachedUpdateInfo,
                                context,
                                updateOptions)
                        .addOnCompleteListener(new OnCompleteListener<Integer>() {
                            @Override
                            public void onComplete(Task<Integer> task) {
                                Logger.debug(
                                        "Update flow completed with result : " +
                                                (task.isSuccessful() ? task.getResult() : null));
                                if (task.isSuccessful()) {
                                    onCompleteHandler.onSuccess();
                                } else {
                                    onCompleteHandler.onFailure(new ErrorInfo(AppUpdaterErrorCode.Unknown,
                                            "Update flow failed with error: " + task.getException()));
                                }
                            }
                        });
            } else {
                // Reached for UNKNOWN, UPDATE_NOT_AVAILABLE or an update already in progress, each
                // reported as a failure with its own code.
                AppUpdaterErrorCode errorCode = getErrorCodeForPromptUpdate(updateAvailability);
                onCompleteHandler.onFailure(new ErrorInfo(errorCode, "No update available"));
            }
        } else {
            // No cached info means no requestUpdateInfo call has succeeded yet.
            onCompleteHandler.onFailure(new ErrorInfo(AppUpdaterErrorCode.UpdateInfoNotAvailable,
                    "No update info available. Make sure you call requestUpdateInfo() first."));
        }
    }

    public void requestUpdateInfo(IOnRequestUpdateInfoComplete onCompleteHandler) {
        getAppUpdateInfoTask()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The info is cached whatever its availability, so a later promptUpdate
                        // can report why no update is offered.
                        AppUpdateInfo appUpdateInfo = task.getResult();
                        // cache here which is needed to prompt update
                        cachedUpdateInfo = appUpdateInfo;
                        int updateAvailability = appUpdateInfo.updateAvailability();

                        UpdateInfo info = new UpdateInfo();
                        info.status = getStatus(updateAvailability);
                        // buildTag holds the available version code only when an update is
                        // available, otherwise -1.
                        info.buildTag = info.status == UpdateStatus.UpdateAvailable ?
                                appUpdateInfo.availableVersionCode() : -1;
                        onCompleteHandler.onSuccess(info);
                    } else {
                        // A failed request leaves any earlier cached info in place.
                        Exception exception = task.getException();
                        onCompleteHandler.onFailure(new ErrorInfo(AppUpdaterErrorCode.Unknown,
                                exception != null ? exception.getMessage() : "Unknown error"));
                    }
                });
    }
}

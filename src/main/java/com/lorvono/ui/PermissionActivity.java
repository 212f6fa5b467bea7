/*
 * Base activity that starts a permission request on creation and calls onPermissionGranted once
 * the permission proves granted. onCreate builds the PermissionChecker before super.onCreate, then
 * calls initViews, asks the checker to request, and calls onReady; each hook is empty here for
 * subclasses. A grant arrives either through onRequestPermissionsResult with code 3 or through
 * onActivityResult with code 2, where PermissionUtils rechecks the state.
 */
package com.lorvono.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class PermissionActivity extends BaseActivity implements PermissionResultListener{

    private PermissionChecker permissionChecker;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is a return from another screen; it reports a grant only if the recheck passes
        // and does nothing otherwise.
        if (requestCode == 2) { //返回
            if (PermissionUtils.hasPermission(this)) {
                onPermissionGranted();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        permissionChecker = new PermissionChecker(this);
        super.onCreate(savedInstanceState);
        initViews();
        permissionChecker.request();
        onReady();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults != null && grantResults.length > 0) {
                    // Only the first result is read. On denial, whether a rationale should show
                    // for the first permission is stored in PrefsHelper.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted();
                    } else {
                        if (permissions != null && permissions.length > 0){
                            PrefsHelper.getInstance().setShouldShowRationale(shouldShowRequestPermissionRationale(permissions[0]));
                        }
                    }
                }
            }
        }
    }

    public void onPermissionGranted() {

    }

    protected void onReady() {

    }

    public void initViews() {

    }
}

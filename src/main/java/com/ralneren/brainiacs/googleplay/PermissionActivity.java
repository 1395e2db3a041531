package com.ralneren.brainiacs.googleplay;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.meldetor.permission.base.activity.BasePermissionActivity;
import com.meldetor.permission.base.model.PermissionModel;
import com.meldetor.permission.base.model.PermissionModelBuilder;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity  extends BasePermissionActivity {

    // List to hold any permissions needed in the activity
    private List<PermissionModel> permissionModels = new ArrayList<>();

    /**
     * Populate the permissionModels list with our supported permissions
     */
    private void addPermissions(String[] mPermissions) {

        // A null array from the intent throws here. Permissions not named in the switch are
        // skipped, and a permission listed twice adds two models.
        for (String permission : mPermissions){

            // create permissions based on incoming request and configure the permission models
            switch(permission) {

                // Each case adds one model to the list that the overridden list getter returns, so
                // the order of the extra sets the order of the models.
                case android.Manifest.permission.ACCESS_FINE_LOCATION:

                    Log.d("addPermissions", android.Manifest.permission.ACCESS_FINE_LOCATION);

                    permissionModels.add(PermissionModelBuilder.withContext(this)
                            .setTitle(R.string.title_location)
                            .setCanSkip(false)
                            .setPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            .setMessage(R.string.message_location)
                            .setExplanation(R.string.explanation_message)
                            .setBackground(R.color.white_bg)
                            .setImage(R.drawable.permission_three)
                            .build());

                    break;

                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:

                    Log.d("addPermissions", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    permissionModels.add(PermissionModelBuilder.withContext(this)
                            .setTitle(R.string.title_storage)
                            .setCanSkip(false)
                            .setPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setMessage(R.string.message_storage)
                            .setExplanation(R.string.explanation_message)
                            .setBackground(R.color.white_bg).setImage(R.drawable.permission_three)
                            .setTextColor(getResources().getColor(R.color.black))
                            .setNextIcon(R.drawable.ic_arrow_right_green)
                            .setPreviousIcon(R.drawable.transparent)
                            .setAskBackground(R.drawable.transparent)
                            .build());

                    break;

            }
        }

    }

    @Override
    protected List<PermissionModel> getPermissionModels() {
        // The same list is returned on every call, so later additions show up in it.
        return permissionModels;
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return null;
    }

    @Override
    protected int getScreenTheme() {
        return R.style.AppTheme;
    }

    /**
     * Logs a permission that the user skipped.
     *
     * @param permissionName, the permission that's skipped.
     */
    @Override
    protected void permissionIsSkipped(String permissionName) {
        Log.w("Warning", "Permission ( " + permissionName + " ) is skipped " +
                "you can request it again by calling doing such\n" +
                " if (permissionHelper.isExplanationNeeded(permissionName)) {\n" +
                "        permissionHelper.requestAfterExplanation(permissionName);\n" +
                "    }\n" +
                "    if (permissionHelper.isPermissionPermanentlyDenied(permissionName)) {\n" +
                "        /** read {@link #permissionIsPermanentlyDenied(String)} **/\n" +
                "    }");
    }

    /**
     * Logs a permission that is permanently denied and can only be granted in the settings screen.
     *
     * @param permissionName that is permanently denied and require the user to go to settings.
     */
    @Override
    protected void permissionIsPermanentlyDenied(String permissionName) {
        Log.e("DANGER", "Permission ( " + permissionName + " ) is permanentlyDenied and can only be granted via settings screen");
    }

    @Override
    protected void onPagesFinished() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // read in the permissions being requested from the incoming intent extras
        String[] permissionsArray = getIntent().getStringArrayExtra("permissionsArray");

        // add our permission models
        addPermissions(permissionsArray);

        // show message & ask for permission.
        super.onCreate(savedInstanceState);

        // finish quickly if permission already granted
        finishIfAllGranted();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the activity when all requested permissions are already granted.
     */
    private void finishIfAllGranted(){
        int granted = 0;
        for(PermissionModel permissionModel: permissionModels){
            // SYSTEM_ALERT_WINDOW is checked apart from the other permissions.
            if(permissionModel.getPermission().equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if(permissionHelper.isSystemAlertGranted()){
                    granted++;
                }
            } else if(permissionHelper.isPermissionGranted(permissionModel.getPermission())) {
                granted ++;
            }
        }
        if(granted == permissionModels.size()) {
            finish();
        }
    }

    @Override
    protected boolean asksOnShow() {
        return false;
    }

}

/*
 * Runs runtime-permission checks for a fixed set of Android permission groups one at a time.
 * checkPermissionGroup wraps each check in a PermissionAction and adds it to a shared static
 * queue. The action at the head runs at once if nothing else was running, and stays there until it
 * calls callDone, which removes it and starts the next one. The activity passed in must implement
 * RequestPermissionsListener: it makes the actual system request and hands the result back through
 * OnRequestPermissionsResultListener. Outcomes reach the caller through PermissionsListener, and
 * SimplePermissionsListener folds every callback into a single granted flag.
 */
package net.quamera.business.salon.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class PermissionUtils {

    /**
     * Callbacks for one checkPermissionGroup call. onPermissionGroupNotYetGranted is asked before
     * the group is requested: returning true lets the request go ahead, while returning false ends
     * the check with no further callback.
     */
    public interface PermissionsListener {
        void onPermissionGroupAlreadyGranted(@NonNull PermissionGroupName permissionGroupName);
        boolean onPermissionGroupNotYetGranted(@NonNull PermissionGroupName permissionGroupName);
        void onPermissionGroupDeclinedPermanently(@NonNull PermissionGroupName permissionGroupName);
        void onPermissionGroupGranted(@NonNull PermissionGroupName permissionGroupName);
        void onPermissionGroupDeclined(@NonNull PermissionGroupName permissionGroupName);
        void onWentToSettings(@NonNull PermissionGroupName permissionGroupName);
    }

    /**
     * Implemented by the activity given to checkPermissionGroup. It must start the system request
     * for the given permissions and code, and later pass the result to the given listener. A
     * queued check only reaches callDone from that result, so until it arrives every later check
     * waits.
     */
    public interface RequestPermissionsListener {
        void requestPermissions(String[] permissions, int requestCode, OnRequestPermissionsResultListener onRequestPermissionsResultListener);
    }

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Maps each PermissionsListener callback to onPermissionChecked. granted is true only for
     * onPermissionGroupAlreadyGranted and onPermissionGroupGranted.
     */
    public abstract static class SimplePermissionsListener implements PermissionsListener {

        /**
         * Decides whether a group that is not yet granted gets requested; when false, the check
         * reports not granted at once.
         */
        private boolean mAskIfNotGranted;

        protected SimplePermissionsListener(boolean askIfNotGranted) {
            this.mAskIfNotGranted = askIfNotGranted;
        }

        @Override
        public void onPermissionGroupAlreadyGranted(@NonNull PermissionGroupName permissionGroupName) {
            onPermissionChecked(permissionGroupName, true);
        }

        @Override
        public boolean onPermissionGroupNotYetGranted(@NonNull PermissionGroupName permissionGroupName) {
            // The outcome is reported here because returning false makes the caller end the check
            // without any other callback.
            if (!mAskIfNotGranted) {
                onPermissionChecked(permissionGroupName, false);
            }
            return mAskIfNotGranted;
        }

        @Override
        public void onPermissionGroupDeclinedPermanently(@NonNull PermissionGroupName permissionGroupName) {
            onPermissionChecked(permissionGroupName, false);
        }

        @Override
        public void onPermissionGroupGranted(@NonNull PermissionGroupName permissionGroupName) {
            onPermissionChecked(permissionGroupName, true);
        }

        @Override
        public void onPermissionGroupDeclined(@NonNull PermissionGroupName permissionGroupName) {
            onPermissionChecked(permissionGroupName, false);
        }

        @Override
        public void onWentToSettings(@NonNull PermissionGroupName permissionGroupName) {
            onPermissionChecked(permissionGroupName, false);
        }

        protected abstract void onPermissionChecked(@NonNull PermissionGroupName permissionGroupName, boolean granted);
    }

    /**
     * Result of isPermissionGroupAlreadyGranted, which may answer at once or only after a system
     * request returns.
     */
    private interface CheckPermissionGroupCallback {
        void permissionGroupChecked(boolean isGranted);
    }

    public enum PermissionGroupName {LOCATION, CAMERA, STORAGE, CONTACTS, PHONE}

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * FIFO of pending checks shared by all callers. The head is the running action and stays in
     * the queue until its callDone. The queue is created lazily and is accessed under the
     * PermissionUtils class lock.
     */
    private static Queue<PermissionAction> mRequestsQueue;

    private PermissionUtils() {}

    /**
     * Holds the same class lock as callDone. A size of 1 after adding means nothing was running,
     * so the new action starts here on the calling thread. Otherwise it waits: two quick calls
     * start the first now and the second on the first one's callDone.
     */
    private static synchronized void addActionToQueueAndStartIfNotBusy(@NonNull PermissionAction permissionAction) {
        if (mRequestsQueue == null) {
            mRequestsQueue = new LinkedList<>();
        }

        mRequestsQueue.add(permissionAction);

        if (mRequestsQueue.size() == 1) {
            mRequestsQueue.peek().run();
        }
    }

    /**
     * Throws RuntimeException for null arguments, or for an activity that does not implement
     * RequestPermissionsListener, before anything is queued. The check itself may run later if
     * another check is still in progress.
     */
    public static void checkPermissionGroup(@NonNull final Activity activity, @NonNull final PermissionGroupName permissionGroupName, @NonNull final PermissionsListener permissionsListener) {
        if (activity == null || permissionsListener == null || permissionGroupName == null) {
            throw new RuntimeException("Wrong input data");
        }
        if (!(activity instanceof PermissionUtils.RequestPermissionsListener)) {
            throw new RuntimeException("Activity must implement RequestPermissionsListener");
        }

        // Every PermissionGroupName constant has an entry in the group table, so this lookup finds
        // a group for any enum value.
        final PermissionGroup permissionGroup = PermissionGroup.getByName(permissionGroupName);

        addActionToQueueAndStartIfNotBusy(new PermissionAction() {
            @Override
            public void run() {
                Log.d(TAG, "CheckPermission: " + permissionGroup.getName());
                isPermissionGroupAlreadyGranted(activity, permissionGroup, new CheckPermissionGroupCallback() {
                    @Override
                    public void permissionGroupChecked(boolean isGranted) {
                        if (isGranted) {
                            Log.d(TAG, "PermissionAlreadyGranted");
                            permissionsListener.onPermissionGroupAlreadyGranted(permissionGroupName);
                            // Every finishing path calls callDone so the queue moves on to the
                            // next check.
                            callDone();
                        } else {
                            // A group that is not granted is requested. Only a denial after which the
                            // system no longer shows its request (no rationale for the first permission
                            // of the group) counts as permanent.
                            Log.d(TAG, "OnNoPermission");
                            if (permissionsListener.onPermissionGroupNotYetGranted(permissionGroupName)) {
                                RequestPermissionsListener requestPermissionsListener = (RequestPermissionsListener) activity;
                                requestPermissionsListener.requestPermissions(permissionGroup.getPermissions(), permissionGroup.getRequestCode(),
                                        (requestCode, permissions, grantResults) -> {
                                            // the result is valid only if it belongs to this group's request
                                            boolean isRequestValid = false;

                                            // For the result to be valid, the request code must
                                            // match, both arrays must have the group's length, and
                                            // every returned permission must belong to the group.
                                            // Order is not checked. For LOCATION this means code 1
                                            // with two results covering both location permissions;
                                            // empty arrays fail the length test.
                                            if (requestCode == permissionGroup.getRequestCode()
                                                    && permissions.length == permissionGroup.getPermissions().length
                                                    && grantResults.length == permissionGroup.getPermissions().length) {
                                                isRequestValid = true;
                                                for (String permission : permissions) {
                                                    boolean contains = false;
                                                    for (String permissionFromGroup : permissionGroup.getPermissions()) {
                                                        if (permission.equals(permissionFromGroup)) {
                                                            contains = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!contains) {
                                                        isRequestValid = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            // A partial grant counts as a decline: every result
                                            // must be PERMISSION_GRANTED.
                                            if (isRequestValid) {
                                                boolean isRequestedAndGranted = true;
                                                for (int grantResult : grantResults) {
                                                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                                        isRequestedAndGranted = false;
                                                        break;
                                                    }
                                                }
                                                if (isRequestedAndGranted) {
                                                    Log.d(TAG, "OnPermissionGranted");
                                                    permissionsListener.onPermissionGroupGranted(permissionGroupName);
                                                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionGroup.getPermissions()[0])) {
                                                    Log.d(TAG, "OnPermissionDeclined");
                                                    permissionsListener.onPermissionGroupDeclined(permissionGroupName);
                                                } else {
                                                    Log.d(TAG, "OnPermissionDeclinedPermanently");
                                                    permissionsListener.onPermissionGroupDeclinedPermanently(permissionGroupName);
                                                }
                                            } else {
                                                Log.d(TAG, "Wrong onRequestPermissionsResult data: OnPermissionDeclined");
                                                permissionsListener.onPermissionGroupDeclined(permissionGroupName);
                                            }
                                            // Reached after every branch of the result handling,
                                            // which ends this queued check.
                                            callDone();
                                        });
                                // Logged only after requestPermissions returns. If the activity
                                // delivers the result synchronously, callDone has already run by
                                // then.
                                Log.d(TAG, "Permissions of group " + permissionGroup.getName() + " requested");
                            } else {
                                // The listener chose not to request, so the queue moves on without
                                // any further callback.
                                callDone();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * True only if every given permission is granted; the loop checks all of them without stopping
     * early. With no arguments it returns true.
     */
    public static boolean arePermissionsAlreadyGranted(@NonNull Context context, @NonNull String... permissions) {
        boolean permissionGranted = true;
        for (String permission: permissions){
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    /**
     * Three outcomes. If all are granted, it answers true at once. If none are granted, it answers
     * false at once and leaves the request decision to the caller. If only some are granted, it
     * requests the whole group itself and answers true only when every result is granted. Example:
     * LOCATION with coarse granted and fine denied requests both permissions and answers later.
     */
    private static void isPermissionGroupAlreadyGranted(@NonNull Activity activity, @NonNull PermissionGroup permissionGroup, @NonNull CheckPermissionGroupCallback checkPermissionGroupCallback) {
        boolean atLeastOnePermissionGranted = false;
        boolean allPermissionGranted = true;
        for (String permission : permissionGroup.getPermissions()) {
            if (PermissionUtils.arePermissionsAlreadyGranted(activity, permission)) {
                atLeastOnePermissionGranted = true;
            } else {
                allPermissionGranted = false;
            }
        }
        if (allPermissionGranted) {
            checkPermissionGroupCallback.permissionGroupChecked(true);
        } else {
            if (atLeastOnePermissionGranted) {
                // part of the group is granted, so the rest is requested without asking the listener
                RequestPermissionsListener requestPermissionsListener = (RequestPermissionsListener) activity;
                // If this request is declined, the caller then receives
                // onPermissionGroupNotYetGranted and may request the same group a second time.
                requestPermissionsListener.requestPermissions(permissionGroup.getPermissions(), permissionGroup.getRequestCode(), (requestCode, permissions, grantResults) -> {
                    boolean allResultsGranted = true;
                    // Only the request code and the number of results are checked here; an
                    // interrupted request, with no results, grants nothing.
                    if (requestCode == permissionGroup.getRequestCode() && grantResults.length == permissionGroup.getPermissions().length) {
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                allResultsGranted = false;
                                break;
                            }
                        }
                        checkPermissionGroupCallback.permissionGroupChecked(allResultsGranted);
                    } else {
                        checkPermissionGroupCallback.permissionGroupChecked(false);
                    }
                });
            } else {
                checkPermissionGroupCallback.permissionGroupChecked(false);
            }
        }
    }

    /**
     * Returns a new list each call, in table order: LOCATION, CAMERA, STORAGE, CONTACTS, PHONE.
     */
    public static List<PermissionGroupName> getAllPermissionGroupNames() {
        List<PermissionGroupName> list = new ArrayList<>();
        for (PermissionGroup group : PermissionGroup.getPermissionGroups()) {
            list.add(group.getName());
        }
        return list;
    }

    /**
     * Uses the enum constant names, for example "LOCATION".
     */
    public static List<String> getAllPermissionGroupsAsStrings() {
        List<String> list = new ArrayList<>();
        for (PermissionGroupName name : PermissionUtils.getAllPermissionGroupNames()) {
            list.add(name.toString());
        }
        return list;
    }

    /**
     * Opens the system details screen for this app's own package, as a new task; no listener is
     * told about it.
     */
    public static void goToAppSettings(@NonNull Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Fixed mapping from group name to a request code and a permission array. Result callbacks
     * compare against the request code, so codes must stay distinct across groups.
     */
    private static class PermissionGroup {
        private static List<PermissionGroup> mPermissionGroups;

        private PermissionGroupName mName;
        private int mRequestCode;
        private String[] mPermissions;

        /**
         * Built once, lazily, under the PermissionGroup class lock. Request codes are 1 to 4 for
         * LOCATION, CAMERA, STORAGE and CONTACTS, and 6 for PHONE.
         */
        private static synchronized List<PermissionGroup> getPermissionGroups() {
            if (mPermissionGroups == null) {
                mPermissionGroups = new ArrayList<>();
                mPermissionGroups.add(new PermissionGroup(PermissionGroupName.LOCATION, 1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}));
                mPermissionGroups.add(new PermissionGroup(PermissionGroupName.CAMERA, 2, new String[]{Manifest.permission.CAMERA}));
                mPermissionGroups.add(new PermissionGroup(PermissionGroupName.STORAGE, 3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
                mPermissionGroups.add(new PermissionGroup(PermissionGroupName.CONTACTS, 4, new String[]{Manifest.permission.READ_CONTACTS}));

                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.CALL_PHONE);
                mPermissionGroups.add(new PermissionGroup(PermissionGroupName.PHONE, 6, permissions.toArray(new String[permissions.size()])));
            }
            return mPermissionGroups;
        }

        /**
         * Returns the first group with that name, or null if none matches.
         */
        private static PermissionGroup getByName(PermissionGroupName permissionGroupName) {
            for (PermissionGroup permissionGroup : PermissionGroup.getPermissionGroups()) {
                if (permissionGroup.getName().equals(permissionGroupName)) {
                    return permissionGroup;
                }
            }
            return null;
        }

        /**
         * Returns the first group whose permissions include the given one, or null.
         */
        private static PermissionGroup getByPermission(String requestedPermission) {
            for (PermissionGroup permissionGroup : PermissionGroup.getPermissionGroups()) {
                for (String permission : permissionGroup.getPermissions()) {
                    if (permission.equals(requestedPermission)) {
                        return permissionGroup;
                    }
                }
            }
            return null;
        }

        /**
         * The array is stored, and getPermissions returns that same reference, so callers must not
         * modify it.
         */
        private PermissionGroup(PermissionGroupName name, int requestCode, String... permissions) {
            mName = name;
            mRequestCode = requestCode;
            mPermissions = permissions;
        }

        private PermissionGroupName getName() {
            return mName;
        }

        private int getRequestCode() {
            return mRequestCode;
        }

        private String[] getPermissions() {
            return mPermissions;
        }
    }

    /**
     * Base for queued checks: run starts the check, and callDone must be called exactly once when
     * it ends, because each call removes the queue head.
     */
    private abstract static class PermissionAction implements Runnable{
        void callDone() {
            synchronized (PermissionUtils.class) {
                // The next action runs while the lock is held, on the thread that finished the
                // previous one.
                mRequestsQueue.poll();
                PermissionAction permissionAction = mRequestsQueue.peek();
                if (permissionAction != null) {
                    permissionAction.run();
                }
            }
        }
    }

}

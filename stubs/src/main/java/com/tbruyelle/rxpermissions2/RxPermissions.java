// Stand-in for RxPermissions: requestEachCombined answers at once when every permission is already
// granted; otherwise it asks the platform through a headless fragment added to the activity and
// emits one combined Permission when the answer comes.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Each subscription checks the permissions anew and, if any is missing, asks through the
 * RequestFragment found or added under TAG, whose request codes tie each platform answer to its
 * subscriber. Unlike RxPermissions, an activity that is not a FragmentActivity makes the
 * Observable fail, unless every permission is already granted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            final String name = TextUtils.join(", ", permissions);
            if (allGranted(permissions)) {
                emitter.onNext(new Permission(name, true, false));
                emitter.onComplete();
                return;
            }
            if (!(activity instanceof FragmentActivity)) {
                emitter.onError(new IllegalStateException("permission requests need a FragmentActivity"));
                return;
            }
            requestFragment((FragmentActivity) activity).request(permissions, (granted, rationale) -> {
                emitter.onNext(new Permission(name, granted, rationale));
                emitter.onComplete();
            });
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static RequestFragment requestFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            try {
                manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // Asked from inside a fragment transaction: add it later; it asks once attached.
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    interface Answer {
        void onAnswer(boolean allGranted, boolean anyRationale);
    }

    /** Headless fragment that asks for permissions and hands back the platform's answer. */
    public static class RequestFragment extends Fragment {
        private final Map<Integer, Answer> answers = new HashMap<>();
        private final List<Runnable> waiting = new ArrayList<>();
        private int nextRequestCode = 1;

        public RequestFragment() {
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            List<Runnable> requests = new ArrayList<>(waiting);
            waiting.clear();
            for (Runnable request : requests) {
                request.run();
            }
        }

        @SuppressWarnings("deprecation")
        void request(final String[] permissions, final Answer answer) {
            if (!isAdded()) {
                waiting.add(() -> request(permissions, answer));
                return;
            }
            int requestCode = nextRequestCode++;
            answers.put(requestCode, answer);
            requestPermissions(permissions, requestCode);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Answer answer = answers.remove(requestCode);
            if (answer == null) {
                return;
            }
            boolean allGranted = grantResults.length > 0;
            boolean anyRationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    anyRationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            answer.onAnswer(allGranted, anyRationale);
        }
    }
}

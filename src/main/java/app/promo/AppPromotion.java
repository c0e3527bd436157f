/*
 * Static helpers that promote the app: they open store pages, request an in-app review, compose an
 * email, share a store link and show rating and promo dialogs. The in-app review runs in two
 * asynchronous steps. reviewApp requests review info and hands completion to a RequestHandler,
 * which calls handleReviewResult with the same ReviewManager and Activity to launch the review
 * flow. Store links are built from the app's package name or string resources.
 */
package app.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galtario.suaraburungprenjak.Activity.MainActivity;
import com.galtario.suaraburungprenjak.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import util.PreferenceManager;

public final class AppPromotion {

    /**
     * Opens the developer's store listing; the developer id is appended from the more_app string
     * resource to the https store URL.
     */
    public static void moreApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(new StringBuilder("https://play.google.com/store/apps/developer?id=").append(
                        context.getResources().getString(R.string.more_app)).toString())));
    }

    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(context.getPackageName())
                            .toString())));
        }
    }

    /**
     * Uses the application context for the ReviewManager when there is one and falls back to the
     * activity. On failure both listeners run: the failure toast on the main thread, and
     * RequestHandler's call to handleReviewResult, which then does nothing because the task
     * failed.
     */
    public static void reviewApp(Activity context) {
        Context contextApp = context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
        ReviewManager reviewManager = ReviewManagerFactory.create(contextApp);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new RequestHandler(reviewManager, context));
        request.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "In-App Request Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Launches the review flow only when the request task succeeded, casting its result to
     * ReviewInfo. A failed launch shows "Rating Failed", and the thank-you toast appears only when
     * the launch task completes successfully.
     */
    public static void handleReviewResult(ReviewManager reviewManager, Activity context, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo info = (ReviewInfo) task.getResult();
            reviewManager.launchReviewFlow(context, info).addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                public final void onFailure(Exception e) {
                    Toast.makeText(context, "Rating Failed", Toast.LENGTH_SHORT).show();
                }
            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) return;
                    Toast.makeText(context, "Review Completed, Thank You!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Composes a plain-text email to the address in the email string resource, with the package
     * name as subject. Each installed handler is checked against the package-suffix and class-name
     * test, and the last match wins. With a match the intent is made explicit to that activity;
     * otherwise it stays implicit and the system picks the handler.
     */
    public static void sendApp(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName());
        emailIntent.setType("text/plain");
        ResolveInfo best = null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        context.startActivity(emailIntent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.notifshare) + ": https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Share now"));
    }

    /**
     * Shows a rating dialog with the given message and a bar preset to five stars. The submit
     * image opens the store through rateApp and leaves the dialog open, while the close control
     * dismisses the dialog and also finishes the activity.
     */
    public static void showDialog(Activity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_rating, null);
        // dialog view component
        TextView tvMessage = dialogView.findViewById(R.id.message_dialog);
        RatingBar ratingBar = dialogView.findViewById(R.id.rantingBar);
        ImageView btSubmit = dialogView.findViewById(R.id.iv_submit);
        LinearLayout close_dialog = dialogView.findViewById(R.id.close_dialog);
        // set text message dialog
        tvMessage.setText(message);
        // set rating bar to dialog
        ratingBar.setRating(5);
        // for close dialog
        close_dialog.setOnClickListener(v -> onDialogDismissed(dialog, activity, v));
        // button submit to Google Play
        btSubmit.setOnClickListener(v -> rateApp(activity));

        dialog.setView(dialogView);
        dialog.show();
    }

    private static void onDialogDismissed(AlertDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        activity.finish();
    }

    /**
     * Shows a promo dialog with a message, an image loaded from source and an install button that
     * opens dataURL without dismissing. Closing first stores MainActivity.dataID under the "promo"
     * preference key and then dismisses.
     */
    public static void showPromoAds(Activity activity, String message, String source, String dataURL) {
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_promo, null);
        // dialog view component
        TextView tvMessage = dialogView.findViewById(R.id.message_promo);
        LinearLayoutCompat btSubmit = dialogView.findViewById(R.id.installNow);
        RoundedImageView image = dialogView.findViewById(R.id.imgPromo);
        LinearLayout close_dialog = dialogView.findViewById(R.id.close_dialog);
        dialog.setContentView(dialogView);
        // set text message dialog
        tvMessage.setText(message);

        // for close dialog
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.saveInteger("promo", MainActivity.dataID, activity);
                dialog.dismiss();
            }
        });

        // Picasso loads the image asynchronously into the view and shows the account placeholder
        // drawable if the load fails; no callback is attached.
        Picasso
                .get()
                .load(source)
                .error(R.drawable.ic_account_circle_black_24dp)
                .into(image, null);
        // button submit to Google Play
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataURL is parsed as given, and whichever activity handles its scheme opens it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(dataURL)));
            }
        });
        // Copying the current window attributes keeps the dialog's other settings, so only width
        // and height change to wrap the content; the transparent background then removes the
        // default window frame behind the layout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    public static void checkUpdateApp(Activity activity) {

    }

    /**
     * Shows the message as a short toast on the given activity.
     */
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

}

package app.promo;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

/**
 * Completion handler of the review request; target and key hold the ReviewManager and the
 * Activity, so the caller must pair them to match.
 */
public final class RequestHandler
        implements OnCompleteListener {
    public final Object target;
    public final Object key;

    public RequestHandler(Object target, Object key) {
        this.target = target;
        this.key = key;
    }

    /**
     * Valid only when built with a ReviewManager as target and an Activity as key, as reviewApp
     * does.
     */
    @Override
    public final void onComplete(Task task) {
        AppPromotion.handleReviewResult((ReviewManager) target, (Activity) key, task);
    }
}
